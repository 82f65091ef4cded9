package d

import android.content.Context
import android.content.Intent

public abstract class a_2<I, O> {

    /**
     * Builds the intent that is launched for [input].
     */
    public abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Returns a result that is available without launching, or null; none by default.
     */
    public open fun getSynchronousResult(
        context: Context,
        input: I
    ): a_3<O>? = null

    /**
     * Converts the result code and the optional returned intent into the output.
     */
    public abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * A result of the contract that is available without launching.
     */
    public class a_3<T>(@get:JvmName("a") public val a: T)
}
