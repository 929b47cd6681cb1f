// Stand-in for AndroidX AppCompat: an Activity with a non-null findViewById.
package androidx.appcompat.app

import android.app.Activity
import android.view.View

open class AppCompatActivity : Activity() {
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!
}
