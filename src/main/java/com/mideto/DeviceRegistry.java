/*
 * Keeps two static tables of DeviceModel2 entries and answers lookups over them. findModelById
 * searches primaryModels first and then secondaryModels, returning the first entry whose deviceId
 * matches, or null; findModelIdByName searches only primaryModels and returns 0 when no name
 * matches. The fields are volatile, so assigning a new array becomes visible to other threads, but
 * writes to single elements carry no such guarantee. getInstance creates the shared object lazily
 * on its first call.
 */
package com.mideto;

import com.mideto.hscope.App;

/**
 * 产品列表
 */
public final class DeviceRegistry {

    public static volatile DeviceRegistry instance;

    /**
     * Each deviceId appears once in this table of 28 entries, so a primary lookup has at most one
     * match; findModelIdByName("HS402") returns 789943875.
     */
    public static volatile DeviceModel2[] primaryModels = new DeviceModel2[] {
            new DeviceModel2(879356456, 1535, "OSC482", "364637333633333433383332", false, 0x8102, 0x8102, true),
            new DeviceModel2(466336116, 1535, "OSC802", "364637333633333833303332", false, 0x8312, 0x8312, true),
            new DeviceModel2(346236611, 1535, "OSCA02", "364637333633363133303332", false, 0x8312, 0x8A02, true),
            new DeviceModel2(346236612, 1535, "OSCH02", "364637333633363833303332", false, 0x8312, 0x8A2A, true),
            new DeviceModel2(246436673, 1532, "HS101",  "36383733333133303331",     false, 0x1D50, 0x604E, false),
            new DeviceModel2(578735875, 1532, "HS102",  "36383733333133303332",     false, 0x1D50, 0x604E, false),
            new DeviceModel2(789943875, 1532, "HS402",  "36383733333433303332",     false, 0x1D50, 0x604E, false),
            new DeviceModel2(325235,    1513, "6022BE", "36383734333633303332333236323635", false, 0x4B4, 0x6022, true),
            new DeviceModel2(534564,    1513, "6022BL", "36383734333633303332333236323643", true,  0x4B4, 0x602A, true),
            new DeviceModel2(455637,    1513, "1008",   "363837343331333033303338", false, 0x783, 0x5725, false),
            new DeviceModel2(6456,      1513, "iDSO1070", "36393634373336463331333033373330", false, 0x0, 0x0,     false),
            new DeviceModel2(690834326, 1513, "6074",   "363837343336333033373334", false, 0x4B5, 0x6CDE, false),
            new DeviceModel2(43688840,  1513, "DSO2090","363837343332333033393330", true,  0x4B4, 0x2090, false),
            new DeviceModel2(43688842,  1513, "DSO2150","363837343332333133353330", true,  0x4B4, 0x2150, false),
            new DeviceModel2(43688843,  1513, "DSO2250","363837343332333233353330", true,  0x4B4, 0x2250, false),
            new DeviceModel2(437362,    1513, "PSO2020","3730373336463332333033323330", false, 0x4B4, 0x6023, true),
            new DeviceModel2(246465472, 1516, "AX-Pro", "36313738373037323646",     true,  0x8A9, 0x14,   true),
            new DeviceModel2(654363393, 1531, "ISDS205", "3639373336343733333233303335", false, 0xD4A2, 0x5661, true),
            new DeviceModel2(654363394, 1531, "ISDS205X","36393733363437333332333033353738", false, 0xD4A2, 0x5661, true),
            new DeviceModel2(23436799,  1531, "ISDS210", "3639373336343733333233313330", false, 0xD4A2, 0x5661, true),
            new DeviceModel2(678337773, 1531, "MDSO", "3644363437333646", false, 0xD4A2, 0x5660, true),
            new DeviceModel2(463657194, 1534, "VDS1022","3736363437333331333033323332", false, 0x5345, 0x1234, false),
            new DeviceModel2(24624562,  1515, "DDS120",  "363436343733333133323330",  false, 0x8102, 0x8102, true),
            new DeviceModel2(292834367, 1518, "Fosc53B", "363636463733363333353333",  true,  0x0, 0x0, false),
            new DeviceModel2(292842434, 1522, "OS-5C", "36463733354633353633",  true,  0x0, 0x0, false),
            new DeviceModel2(195864387, 1521, "Phoenix",  "3730363836463635364536393738",  true,  0x4B4, 0x1004, false),
            new DeviceModel2(792834327, 1519, "WT9011",  "373737343339333033313331",  false,  0x0, 0x0, false),
            new DeviceModel2(4096, 1520, "Accel.",  "3730363136333633",  false,  0x0, 0x0, false)
    };

    /**
     * Ids 24624562, 346236611, 43688840, 43688842, 43688843 and 690834326 also appear in
     * primaryModels, so findModelById returns the primary entry for them; for example 346236611
     * yields OSCA02, not OSC2002.
     */
    public static volatile DeviceModel2[] secondaryModels = new DeviceModel2[] {
			new DeviceModel2(24624562,  1515, "DDS120", "363436343733333133323330",    false, 0x1111, 0x2222, true),
			new DeviceModel2(745373457, 1514, "DSO2020", "3634373336463332333033323330", false, 0x4B4, 0x2020, true),
			new DeviceModel2(346236611, 1535, "OSC2002", "364637333633363133303332",    false, 0x8312, 0x8801, false),
			new DeviceModel2(684366251, 1532, "HSAcc",   "36383733333433303334",        false, 0x1D50, 0x604E, false),
			new DeviceModel2(290845875, 1535, "OSC1004", "",                          false, 0x1D50, 0x604E, false),
			new DeviceModel2(789943876, 1532, "HS502", "",                          false, 0x1D50, 0x604E, false),
            new DeviceModel2(-1, 1513, "", "", false, 0x0, 0x0, false),
            new DeviceModel2(0, 1513, "", "", false, 0x0, 0x0, false),
            new DeviceModel2(1024, 1513, "", "", false, 0x0, 0x0, false),
            new DeviceModel2(2048, 1513, "", "", false, 0x0, 0x0, false),
			new DeviceModel2(43688840,  1513, "DSO2090", "363837343332333033393330", true,  0x4B5, 0x2090, false),
			new DeviceModel2(43688842,  1513, "DSO2150", "363837343332333133353330", true,  0x4B5, 0x2150, false),
			new DeviceModel2(43688843,  1513, "DSO2250", "363837343332333233353330", true,  0x4B5, 0x2250, false),
			new DeviceModel2(690834326, 1513, "6074", "363837343336333033373334", false, 0x4B5, 0x600E, false),
            new DeviceModel2(11235425, 1517, "Module", "", true, 0x925, 0x3881, true)
	};
    /**
     * Starts as the same array object as primaryModels; assigning a new array to either field
     * later does not update the other.
     */
    public static volatile DeviceModel2[] models = primaryModels;

    public static DeviceModel2 findModelById(int id) {
        for (DeviceModel2 model : primaryModels) {
            if (model.deviceId == id) {
                return model;
            }
        }
        // Reached only when no primary entry matches; this table also holds ids -1, 0, 1024 and
        // 2048, so findModelById(0) returns the nameless row rather than null.
        for (DeviceModel2 model : secondaryModels) {
            if (model.deviceId == id) {
                return model;
            }
        }
        // Callers must handle null for an id found in neither table.
        return null;
    }

    public static int findModelIdByName(String name) {
        // Exact, case-sensitive match against primary names only, so "OSC2002" yields 0; a null
        // name matches nothing.
        for (DeviceModel2 model : primaryModels) {
            if (model.name.equals(name)) {
                return model.deviceId;
            }
        }
        return 0;
    }

    public static DeviceRegistry getInstance() {
        // The first call builds the object; later calls return the same one. The class has no
        // instance fields, so all lookup data stays static.
        if (instance == null) {
            DeviceRegistry registry = new DeviceRegistry();

            App.appContext.getPackageName();

            instance = registry;
        }
        return instance;
    }

}
