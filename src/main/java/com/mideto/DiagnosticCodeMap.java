/*
 * Runs once when the class loads, first filling a static four-slot channel array with new
 * EmptyPlaceholder objects and then a HashMap pairing each SignalTestType with a short text code.
 * Codes start with AM_ and a group that follows the constant's family: IGNITION, SENSORS, CAN,
 * ACTUATORS, or CS for the charging and startup entries. All 78 keys differ, so every put adds an
 * entry; a repeated key would replace the earlier code.
 */
package com.mideto;

import java.util.HashMap;

public final class DiagnosticCodeMap {
    /**
     * Once the class is loaded, each of the four slots holds its own EmptyPlaceholder, so no
     * element is null.
     */
    public static final EmptyPlaceholder[] channels = new EmptyPlaceholder[4];

    static {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new EmptyPlaceholder();
        }
        // Keyed by enum constant; HashMap keeps no insertion order, so iterating it will not
        // follow the order of the puts below.
        HashMap<SignalTestType, String> codeMap = new HashMap<>();
        // Primary ignition tests take AM_IGNITION_P_ codes and secondary ones AM_IGNITION_S_; the
        // letter after the prefix separates the two families.
        codeMap.put(SignalTestType.PRIMARY_IGNITION_VOLTAGE, "AM_IGNITION_P_P");
        codeMap.put(SignalTestType.PRIMARY_IGNITION_CURRENT, "AM_IGNITION_P_PC");
        codeMap.put(SignalTestType.PRIMARY_IGNITION_VOLTAGE_VS_CURRENT, "AM_IGNITION_P_PVC");
        codeMap.put(SignalTestType.PRIMARY_IGNITION_VS_CRANKSHAFT_SENSOR, "AM_IGNITION_P_PICAS");
        codeMap.put(SignalTestType.PRIMARY_IGNITION_VS_SECONDARY_IGNITION, "AM_IGNITION_P_PSI");
        codeMap.put(SignalTestType.SECONDARY_IGNITION_PLUG_LEAD, "AM_IGNITION_S_SDPL");
        codeMap.put(SignalTestType.SECONDARY_IGNITION_KING_LEAD, "AM_IGNITION_S_SDKL");
        codeMap.put(SignalTestType.SECONDARY_IGNITION_DIS_POSITIVE, "AM_IGNITION_S_SDP");
        codeMap.put(SignalTestType.SECONDARY_IGNITION_DIS_CPC, "AM_IGNITION_S_SDN");
        codeMap.put(SignalTestType.SECONDARY_IGNITION_COIL_OUTPUT, "AM_IGNITION_S_SCOT");
        codeMap.put(SignalTestType.SECONDARY_IGNITION_AND_PRIMARY_IGNITION, "AM_IGNITION_S_PSI");
        // The amplifier earth test carries neither P_ nor S_, only the plain AM_IGNITION_ prefix.
        codeMap.put(SignalTestType.OTHER_IGNITION_AMPLIFIER_EARTH, "AM_IGNITION_AE");
        // Air flow meter tests open the sensor group with AFM_ codes; the intake pressure entry
        // drops that AFM_ segment.
        codeMap.put(SignalTestType.SENSORS_AIR_FLOW_METER_HOT_WIRE, "AM_SENSORS_AFM_HW");
        codeMap.put(SignalTestType.SENSORS_AIR_FLOW_METER_AIR_VANE, "AM_SENSORS_AFM_AV");
        codeMap.put(SignalTestType.SENSORS_AIR_FLOW_METER_BOSCH_DIESEL, "AM_SENSORS_AFM_ABD");
        codeMap.put(SignalTestType.SENSORS_AIR_FLOW_METER_INTAKE_PRESSURE_BOSCH, "AM_SENSORS_AIPBD");
        // Camshaft and crankshaft tests share the AM_SENSORS_C_ stem, so the remainder tells them
        // apart: C_HE is the camshaft hall effect code and C_HE2 the crankshaft one.
        codeMap.put(SignalTestType.CAMSHAFT_INDUCTIVE, "AM_SENSORS_C_I");
        codeMap.put(SignalTestType.CAMSHAFT_AC_EXCITED, "AM_SENSORS_C_ACE");
        codeMap.put(SignalTestType.CAMSHAFT_HALL_EFFECT, "AM_SENSORS_C_HE");
        codeMap.put(SignalTestType.CAMSHAFT_BOSCH_COMMON_RAIL_DIESEL, "AM_SENSORS_C_HEBD");
        // The running and cranking crankshaft tests differ only in the final _R or _C.
        codeMap.put(SignalTestType.CRANKSHAFT_INDUCTIVE_RUNNING, "AM_SENSORS_C_I_RC_R");
        codeMap.put(SignalTestType.CRANKSHAFT_INDUCTIVE_CRANKING, "AM_SENSORS_C_I_RC_C");
        codeMap.put(SignalTestType.CRANKSHAFT_INDUCTIVE_HALL_EFFECT, "AM_SENSORS_C_HE2");
        codeMap.put(SignalTestType.CRANKSHAFT_INDUCTIVE_SENSOR_AND_PRIMARY_IGNITION, "AM_SENSORS_C_CPI");
        // DISTRIBUTOR_PICKUP and DISTRIBUTOR_PICKUP_CRANKING map to the same code, so a lookup by
        // code alone cannot tell these two keys apart.
        codeMap.put(SignalTestType.DISTRIBUTOR_PICKUP, "AM_SENSORS_D_IP_C");
        codeMap.put(SignalTestType.DISTRIBUTOR_PICKUP_CRANKING, "AM_SENSORS_D_IP_C");
        codeMap.put(SignalTestType.DISTRIBUTOR_PICKUP_RUNNING, "AM_SENSORS_D_IP_R");
        codeMap.put(SignalTestType.LAMBDA_TITANIA, "AM_SENSORS_L_T");
        codeMap.put(SignalTestType.LAMBDA_ZIRCONIA, "AM_SENSORS_L_Z");
        codeMap.put(SignalTestType.LAMBDA_ZIRCONIA_PRE_POST, "AM_SENSORS_L_ZPPC");
        // The throttle potentiometer uses TP_TP, while the two pedal switch entries use TBD and
        // TS.
        codeMap.put(SignalTestType.THROTTLE_POSITION_POTENTIOMETER, "AM_SENSORS_TP_TP");
        codeMap.put(SignalTestType.THROTTLE_PEDAL_SWITCH_BOSCH_DIESEL, "AM_SENSORS_TBD");
        codeMap.put(SignalTestType.THROTTLE_PEDAL_SWITCH, "AM_SENSORS_TS");
        // The remaining sensor tests follow; where an analog and a digital variant exist, as for
        // ABS and MAP, the codes end in _A or _D.
        codeMap.put(SignalTestType.SENSORS_ACCELERATOR_PEDAL, "AM_SENSORS_AP");
        codeMap.put(SignalTestType.SENSORS_ABS_DIGITAL, "AM_SENSORS_ABS_D");
        codeMap.put(SignalTestType.SENSORS_ABS_ANALOG, "AM_SENSORS_ABS_A");
        codeMap.put(SignalTestType.SENSORS_COOLANT_TEMPERATURE_5V, "AM_SENSORS_CT_5V");
        codeMap.put(SignalTestType.SENSORS_COOLANT_TEMPRATURE_GM, "AM_SENSORS_CT_VS");
        codeMap.put(SignalTestType.SENSORS_KNOCK_SENSOR, "AM_SENSORS_KNOCK");
        codeMap.put(SignalTestType.SENSORS_MAP_ANALOG, "AM_SENSORS_M_A");
        codeMap.put(SignalTestType.SENSORS_MAP_DIGITAL, "AM_SENSORS_M_D");
        codeMap.put(SignalTestType.SENSORS_HALL_EFFECT_ROAD_SPEED_SENSOR, "AM_SENSORS_RS_HE");
        // The three CAN bus tests and the LIN bus test all share the AM_CAN_ prefix.
        codeMap.put(SignalTestType.CAN_BUS_DATA_VIEW, "AM_CAN_DV");
        codeMap.put(SignalTestType.CAN_BUS_SIGNAL, "AM_CAN_SI");
        codeMap.put(SignalTestType.CAN_BUS_LH_LONG, "AM_CAN_LHLC");
        codeMap.put(SignalTestType.LIN_BUS_ENGINE_OFF, "AM_CAN_LB");
        // Injector codes use an IP_ or ID_ stem: petrol injectors and the common rail current take
        // IP_, while keys starting ENGINE_DIESEL_INJECTOR_ take ID_.
        codeMap.put(SignalTestType.ENGINE_PETROL_SINGLE_POINT_VOLTAGE, "AM_ACTUATORS_IP_SI");
        codeMap.put(SignalTestType.ENGINE_PETROL_SINGLE_POINT_CURRENT, "AM_ACTUATORS_IP_SIC");
        codeMap.put(SignalTestType.ENGINE_PETROL_MULTI_POINT_VOLTAGE, "AM_ACTUATORS_IP_MIV");
        codeMap.put(SignalTestType.ENGINE_PETROL_MULTI_POINT_CURRENT, "AM_ACTUATORS_IP_MIC");
        // Shares AM_ACTUATORS_IP_MIC with the multi-point current entry above, so 78 keys yield
        // only 76 distinct codes once the distributor pair is counted too.
        codeMap.put(SignalTestType.ENGINE_PETROL_INJECTOR_VOLTAGE_AND_CURRENT, "AM_ACTUATORS_IP_MIC");
        codeMap.put(SignalTestType.ENGINE_PETROL_INJECTOR_CURRENT_AND_PRIMARY_IGNITION, "AM_ACTUATORS_IP_IVC");
        codeMap.put(SignalTestType.ENGINE_DIESEL_COMMON_RAIL_CURRENT, "AM_ACTUATORS_IP_PIIC");
        codeMap.put(SignalTestType.ENGINE_DIESEL_INJECTOR_BOSCH_CDI3_CURRENT, "AM_ACTUATORS_ID_IBCC");
        // Idling and accelerating variants differ only in the final _I or _A.
        codeMap.put(SignalTestType.ENGINE_DIESEL_INJECTOR_BOSCH_IDLING, "AM_ACTUATORS_ID_IBD_I");
        codeMap.put(SignalTestType.ENGINE_DIESEL_INJECTOR_BOSCH_ACCELERATING, "AM_ACTUATORS_ID_IBD_A");
        // The remaining engine actuators each take a short stem of their own, with numbered or
        // suffixed variants for stepper motors, idle valves and servomotors.
        codeMap.put(SignalTestType.ENGINE_OTHER_DIESEL_GLOW_PLUGS, "AM_ACTUATORS_D");
        codeMap.put(SignalTestType.ENGINE_OTHER_ELECTRONIC_FUEL_PUMP, "AM_ACTUATORS_FP");
        codeMap.put(SignalTestType.ENGINE_OTHER_CARBON_CANISTER_SOLENOID_VALVE, "AM_ACTUATORS_CCSV");
        codeMap.put(SignalTestType.ENGINE_OTHER_EXHAUST_GAS_RECIRCULATION, "AM_ACTUATORS_ESV");
        codeMap.put(SignalTestType.ENGINE_OTHER_STEPPER_MOTOR_EXAMPLE_1, "AM_ACTUATORS_SM_E1");
        codeMap.put(SignalTestType.ENGINE_OTHER_STEPPER_MOTOR_EXAMPLE_2, "AM_ACTUATORS_SM_E2");
        codeMap.put(SignalTestType.ENGINE_OTHER_IDLE_SPEED_CONTROL_VALVE_ROTARY, "AM_ACTUATORS_ISCV_R");
        codeMap.put(SignalTestType.ENGINE_OTHER_IDLE_SPEED_CONTROL_VALVE_ELECTROMAGNETIC, "AM_ACTUATORS_ISCV_E");
        codeMap.put(SignalTestType.ENGINE_OTHER_THROTTLE_SERVOMOTOR_IDLING, "AM_ACTUATORS_TS_I");
        codeMap.put(SignalTestType.ENGINE_OTHER_THROTTLE_SERVOMOTOR_ACCELERATING, "AM_ACTUATORS_TS_R");
        codeMap.put(SignalTestType.ENGINE_OTHER_BOSCH_CDI3_QUANTITY_CONTROL_VALVE, "AM_ACTUATORS_QCV_BC");
        codeMap.put(SignalTestType.ENGINE_OTHER_BOSCH_CDI3_PRESSURE_REGULATOR_VALVE, "AM_ACTUATORS_PR_BC");
        // The fan on and off states keep the full words ON and OFF at the end of their codes.
        codeMap.put(SignalTestType.ENGINE_OTHER_VARIABLE_SPEED_COOLING_FAN_ON, "AM_ACTUATORS_VSCF_FAN_ON");
        codeMap.put(SignalTestType.ENGINE_OTHER_VARIABLE_SPEED_COOLING_FAN_OFF, "AM_ACTUATORS_VSCF_FAN_OFF");
        codeMap.put(SignalTestType.ENGINE_OTHER_VARIABLE_CAMSHAFT_VALVE_TIMING, "AM_ACTUATORS_VVT");
        // Charging and startup tests close the table under AM_CS_: charging codes add CC_, and the
        // compression codes add RC_ followed by the fuel name.
        codeMap.put(SignalTestType.CHARGING_CIRCUITS_CURRENT_VOLTAGE, "AM_CS_CC_CV");
        codeMap.put(SignalTestType.CHARGING_CIRCUITS_CURRENT_VOLTAGE_STARTING_24V, "AM_CS_CC_CVI24V");
        codeMap.put(SignalTestType.CHARGING_CIRCUITS_CURRENT_VOLTAGE_IDLING_24V, "AM_CS_CC_CVS24V");
        codeMap.put(SignalTestType.CHARGING_CIRCUITS_ALTERNATOR_AC_RIPPLE_DIODE, "AM_CS_CC_ACRDT");
        codeMap.put(SignalTestType.STARTUP_CHARGE_OTHER_RELATIVE_COMPRESSION_PETROL, "AM_CS_RC_PETROL");
        codeMap.put(SignalTestType.STARTUP_CHARGE_OTHER_RELATIVE_COMPRESSION_DIESEL, "AM_CS_RC_DIESEL");
        codeMap.put(SignalTestType.STARTUP_CHARGE_OTHER_STARTING_VOLTAGE_DROP, "AM_CS_SVD");
    }
}
