/*
 * Renders a UserInfo entry as a single text line: its title in bold, followed by a colon, a space
 * and the plain content.
 */
package io.norvaza.startupshow.ui.viewholder

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.entity.UserInfo
import io.norvaza.startupshow.R

class UserInfoViewHolder(val context: Context,
                         inflater: LayoutInflater,
                         parent: ViewGroup) : AbsSimpleAdapter.ViewHolder<UserInfo>(
        R.layout.user_info_layout, inflater, parent) {

    override fun update(item: UserInfo) {
        itemView.findViewById<TextView>(R.id.text).apply {
            val builder = SpannableStringBuilder()
            val span = StyleSpan(Typeface.BOLD)

            // The bold span covers only the title and colon, and its exclusive end keeps later
            // text unbolded, so title "Plan" with content "Basic" shows "Plan:" in bold, then "
            // Basic" in plain text.
            builder.append("${item.title}:", span, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.append(SPACE)
            builder.append(item.content)

            this.text = builder
        }
    }

    companion object {
        private const val SPACE = " "
    }
}
