/*
 * Lists plain strings and emphasizes one row, whose position enlargeCallback supplies on every
 * bind; a click reports the row position to the optional onClick.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.startupshow.ui.viewholder.TextViewHolder

class TextViewListAdapter(
    private val enlargeCallback: () -> Int
) : AbsSimpleAdapter<String, TextViewHolder>() {

    var onClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return TextViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Both branches set the size because holders are reused, so a reused enlarged holder is
        // shrunk again.
        if (position == enlargeCallback()) holder.enlargeText() else holder.minimizeText()
        holder.setOnClickListener { onClick?.invoke(position) }
    }
}
