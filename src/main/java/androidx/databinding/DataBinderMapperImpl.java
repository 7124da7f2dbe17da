package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name, as the data binding compiler would generate it:
 * it hands each bound layout to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cymevik.scoop.DataBinderMapperImpl());
    }
}
