package androidx.databinding;

/**
 * Stand-in for the class the data-binding compiler generates in every app that uses data binding
 * (this build runs no such compiler): DataBindingUtil's mapper, merging the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new veltavo.perfect.sweet.makeup.camera.virtual.makeover.DataBinderMapperImpl());
  }
}
