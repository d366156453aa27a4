/*
 * Lets a download row holder accept a callback for its menu button.
 */
package io.norvaza.startupshow.ui.viewholder.download

interface MenuViewHolder {

    fun setOnMenuClickListener (onClick: () -> Unit)

}
