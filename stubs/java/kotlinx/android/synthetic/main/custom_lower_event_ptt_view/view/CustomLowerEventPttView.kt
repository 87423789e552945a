/*
 * Plain stand-in for the view accessors that the Kotlin Android Extensions compiler plugin made
 * for layout custom_lower_event_ptt_view (import kotlinx.android.synthetic.main.
 * custom_lower_event_ptt_view.view.*, used by feed/PttTextView.kt). The plugin no longer exists;
 * each accessor here looks its view up with findViewById on the receiver view, with the type the
 * layout gives it.
 */
package kotlinx.android.synthetic.main.custom_lower_event_ptt_view.view

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.zalvidor.wave512.R

val View.ptt_text_layout: ConstraintLayout
    get() = findViewById(R.id.ptt_text_layout)

val View.event_control_text_field: EditText
    get() = findViewById(R.id.event_control_text_field)

val View.event_control_text_count: TextView
    get() = findViewById(R.id.event_control_text_count)

val View.event_control_text_count_group: Group
    get() = findViewById(R.id.event_control_text_count_group)

val View.event_control_ptt_text_open: ImageButton
    get() = findViewById(R.id.event_control_ptt_text_open)

val View.event_control_ptt_emergency: ImageButton
    get() = findViewById(R.id.event_control_ptt_emergency)

val View.event_control_text_send: ImageButton
    get() = findViewById(R.id.event_control_text_send)

val View.event_control_text_close: ImageButton
    get() = findViewById(R.id.event_control_text_close)
