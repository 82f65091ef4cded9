/*
 * A contract that launches the given intent unchanged and wraps the returned code and intent into
 * an ActivityResult, with no synchronous result.
 */
package d

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

public class c_2 : a_2<Intent, ActivityResult>() {
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    public companion object

}
