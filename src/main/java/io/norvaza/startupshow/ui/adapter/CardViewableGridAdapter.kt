/*
 * Grid adapter for any CardViewable type that inflates a CardViewableViewHolder for each row,
 * copies the adapter's showAdditionalInfo flag into it on creation, and calls setAdjustWidth after
 * the parent bind unless setAdjustWidth was passed as false.
 */
package io.norvaza.startupshow.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import io.norvaza.core.adapter.AbsSimpleAdapter
import io.norvaza.data.interfaces.CardViewable
import io.norvaza.startupshow.ui.viewholder.CardViewableViewHolder

class CardViewableGridAdapter<T : CardViewable>(private val setAdjustWidth: Boolean = true,
                                                private val showAdditionalInfo: Boolean = false)
    : AbsSimpleAdapter<T, CardViewableViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): CardViewableViewHolder<T> {
        val inflater = LayoutInflater.from(parent.context)
        return CardViewableViewHolder<T>(inflater,
                                         parent).apply {
            // The flag is copied once at creation, so every holder of this adapter uses the same
            // value for all the items it later shows.
            showAdditionalInfo = this@CardViewableGridAdapter.showAdditionalInfo
        }
    }

    override fun onBindViewHolder(holder: CardViewableViewHolder<T>,
                                  position: Int) {
        super.onBindViewHolder(holder,
                               position)
        if (setAdjustWidth) {
            holder.setAdjustWidth()
        }
    }
}
