/*
 * Opens an alert dialog when a message matches one of three fixed triggers. The checks are
 * independent, so one message can open more than one dialog.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import java.util.Locale

object EasterEggsUtils {
	
	fun tryShowDialog(context: Context, message: String) {
		// Exact, case-sensitive equality, so "hesoyam" does not match.
		if (message == "HESOYAM") {
			Alert(context)
				.setTitle("Congratulations!")
				.setMessage("You received Health, Armor, $250k, Repairs car.")
				.show()
		}
		
		// After lowercasing, the text is split on single spaces, so the trigger must be a whole
		// word: "a milf b" matches, "milfs" does not.
		if (message.toLowerCase(Locale.ROOT).split(" ").contains("milf")) {
			Alert(context)
				.setTitle("Wow!")
				.setMessage("Does your mother know what you are looking for?")
				.setPositiveButton("Yes") { di, _ -> di.dismiss() }
				.show()
		}
		
		// This is a plain substring test, so the trigger matches even inside a longer word.
		if (message.toLowerCase(Locale.ROOT).contains("hentai")) {
			Alert(context)
				.setTitle("Omae wa mou shindeiru!")
				.setPositiveButton("Nani?") { di, _ -> di.dismiss() }
				.show()
		}
	}
	
}
