package androidx.databinding;

/**
 * Stand-in for the interface the data-binding compiler generates in every app that uses data
 * binding (this build runs no such compiler). The app's binding adapters are all static, so the
 * generated interface would declare no getters.
 */
public interface DataBindingComponent {
}
