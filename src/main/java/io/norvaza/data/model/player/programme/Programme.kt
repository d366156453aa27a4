/*
 * Simple XML binding for an XMLTV guide: the parser fills one Programme with its channels and
 * shows. A Show refers to its channel only through its channel attribute, which holds a Channel's
 * id. Every class is non-strict, so elements and attributes not bound here are skipped instead of
 * failing the parse.
 */
package io.norvaza.data.model.player.programme

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * An XMLTV guide (the link mode's EPG): the root <tv> with its <channel> and <programme> elements.
 * Names, titles and descriptions are lists because XMLTV repeats them once per language. Times
 * stay in XMLTV's form, "20240101120000 +0000".
 */
@Root(name = "tv", strict = false)
class Programme {
    /**
     * Inline: the <channel> elements sit directly under <tv>, with no wrapper; if there are none,
     * the list stays empty.
     */
    @field:ElementList(entry = "channel", inline = true, required = false)
    var channels: MutableList<Channel> = mutableListOf()

    /**
     * The same for <programme>, kept apart from channels.
     */
    @field:ElementList(entry = "programme", inline = true, required = false)
    var programmes: MutableList<Show> = mutableListOf()

    @Root(name = "channel", strict = false)
    class Channel {
        // Required, so a <channel> without an id fails the parse.
        @field:Attribute(name = "id")
        var id: String = ""

        @field:ElementList(entry = "display-name", inline = true, required = false)
        var displayNames: MutableList<String> = mutableListOf()

        @field:Element(name = "icon", required = false)
        var icon: Icon? = null
    }

    @Root(name = "icon", strict = false)
    class Icon {
        @field:Attribute(name = "src", required = false)
        var src: String? = null
    }

    @Root(name = "programme", strict = false)
    class Show {
        /**
         * Required, as start is; a programme without either fails the parse.
         */
        @field:Attribute(name = "channel")
        var channel: String = ""

        @field:Attribute(name = "start")
        var start: String = ""

        /**
         * Optional, so it is null when the attribute is absent.
         */
        @field:Attribute(name = "stop", required = false)
        var stop: String? = null

        @field:ElementList(entry = "title", inline = true, required = false)
        var titles: MutableList<String> = mutableListOf()

        @field:ElementList(entry = "desc", inline = true, required = false)
        var descriptions: MutableList<String> = mutableListOf()
    }
}
