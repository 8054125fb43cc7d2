/*
 * Opens a file through `openFile`, then asks the providers registered for the document's language
 * for highlights, completion, definitions or a line comment toggle. Positions come in and go out
 * as one-based `LINE:COL`, converted by `offset` and `position`, which both turn the whole text
 * into a string and count a line break as one character.
 */
package example

import andel.text.Text
import fleet.frontend.lang.CompletionProvider
import fleet.frontend.lang.DefinitionProvider
import fleet.frontend.lang.highlights
import fleet.frontend.lang.languageFeature
import fleet.frontend.lang.toggleLineComment
import fleet.kernel.change
import java.nio.file.Path

// The editor's language features, through what the plug-in contributed for the document's language.
internal val languageCommands: Map<String, Command> = mapOf(
  "highlight" to { args ->
    val document = openFile(Path.of(args.single())).document
    val text = document.text
    // tokens of blanks show no colour: they are left out
    highlights(document).filter { text.slice(it.start, it.end).isNotBlank() }
      .joinToString("\n") { "${text.position(it.start)} ${text.slice(it.start, it.end)} ${it.key}" }
      .ifEmpty { "nothing highlighted" }
  },
  "complete" to { args ->
    val document = openFile(Path.of(args[0])).document
    val provider = languageFeature<CompletionProvider>(document.languageId) ?: error("no completion in ${document.fileAddress}")
    // `offset` rejects a position outside the text before the provider is called.
    val result = provider.complete(document, document.text.offset(args[1]))
    val text = document.text
    "${text.position(result.start)}-${text.position(result.end)} \"${text.slice(result.start, result.end)}\"\n" +
    result.items.joinToString(" ").ifEmpty { "no items" }
  },
  "definition" to { args ->
    val document = openFile(Path.of(args[0])).document
    val provider = languageFeature<DefinitionProvider>(document.languageId) ?: error("no go to definition in ${document.fileAddress}")
    val targets = provider.definitions(document, document.text.offset(args[1]))
    val text = document.text
    val shown = targets.map { "${text.position(it.start)} ${text.slice(it.start, it.end)}" + if (it.exact) "" else " (candidate)" }
    when {
      targets.isEmpty() -> "nothing found"
      // A single exact target prints bare; a single inexact target, or several targets, print as
      // an indented candidate list.
      targets.size == 1 && targets[0].exact -> shown[0]
      else -> "candidates:\n" + shown.joinToString("\n") { "  $it" }
    }
  },
  "comment" to { args ->
    val document = openFile(Path.of(args[0])).document
    // Only the line is given, so the offset is its first column; a null result from the toggle
    // means the language has no line comments and becomes an error.
    change { toggleLineComment(document, document.text.offset("${args[1]}:1").toInt()) } ?: error("no line comments in ${document.fileAddress}")
  },
)

/**
 * Converts the whole text on each call, then cuts the half-open range from start to end.
 */
private fun Text.slice(start: Long, end: Long): String = toString().substring(start.toInt(), end.toInt())

/** The offset of `LINE:COL` (both from 1). */
private fun Text.offset(lineCol: String): Long {
  val (line, col) = lineCol.split(':').map { it.toInt() }
  val lines = toString().split('\n')
  // The column may be one past the line's last character, so the end of a line can be addressed.
  require(line in 1..lines.size && col in 1..lines[line - 1].length + 1) { "no position $lineCol" }
  // Sums the preceding lines' lengths plus one for each break; e.g. in `ab\ncd`, `2:2` gives 3 + 2
  // - 1 = 4.
  return (lines.take(line - 1).sumOf { it.length + 1 } + col - 1).toLong()
}

/** `LINE:COL` (both from 1) of [offset]. */
private fun Text.position(offset: Long): String {
  val before = toString().substring(0, offset.toInt())
  // The line is one more than the breaks before the offset, and the column is the distance from
  // the last break, which is -1 on the first line; e.g. offset 4 in `ab\ncd` gives `2:2`, the
  // inverse of `offset`.
  return "${before.count { it == '\n' } + 1}:${offset - before.lastIndexOf('\n')}"
}
