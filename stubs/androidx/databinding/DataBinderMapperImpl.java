// Stands in for the root mapper the data-binding compiler generates; it merges the app's mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.mideto.hscope.DataBinderMapperImpl());
    }
}
