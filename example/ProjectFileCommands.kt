/*
 * Because `commands` adds this table after `languageCommands`, this `complete` replaces that one
 * and hands the call back to it for languages without an XML schema builder.
 */
package example

import fleet.frontend.lang.languageFeature
import fleet.language.xml.XmlSchemeBuilder
import fleet.language.xml.xmlCompletion
import java.nio.file.Path

// Completion in the files whose language has an XML schema (project files), through that schema; other files as
// the language commands complete them.
internal val projectFileCommands: Map<String, Command> = mapOf(
  "complete" to { args ->
    val editor = openFile(Path.of(args[0]))
    val schema = languageFeature<XmlSchemeBuilder>(editor.document.languageId)
    if (schema == null) languageCommands.getValue("complete")(this, args) else {
      val text = editor.document.text.toString()
      val (line, col) = args[1].split(':').map { it.toInt() }
      // The same one-based `LINE:COL` arithmetic as in the language commands, but with no range
      // check.
      val offset = text.split('\n').take(line - 1).sumOf { it.length + 1 } + col - 1L
      val result = xmlCompletion(schema, editor, text, offset)
      // The replaced span is taken to start as many characters before the offset as the first item
      // is long, or at the offset when there are no items, and to end at the result's end offset.
      val start = offset - (result.items.firstOrNull()?.length ?: 0)
      "replaces \"${text.substring(start.toInt(), result.endOffset.toInt())}\"\n" + result.items.joinToString("\n") { item ->
        item.name + listOfNotNull(item.description.ifEmpty { null }, item.explanation).joinToString("") { "  ($it)" } +
        (if (item.insertText != item.name) "  inserts ${item.insertText.replace("\n", "\\n")}" else "") +
        item.actions.joinToString("") { "  then ${it::class.simpleName}" }
      }.ifEmpty { "no items" }
    }
  },
)
