package fleet.plugins.dotnet.frontend.features.sln.parser

import fleet.com.intellij.psi.tree.IElementType

/**
 * A token of a solution file: its type and its range in the text, the end excluded.
 */
class SlnLexeme(val type: IElementType, val start: Int, val end: Int)

private val guidPattern = Regex("""\{[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}}""")

private val punctuation: Map<Char, IElementType> = mapOf(
  ',' to SlnToken.comma,
  '|' to SlnToken.or,
  '.' to SlnToken.dot,
  '*' to SlnToken.asterisk,
  '=' to SlnToken.eq,
  '#' to SlnToken.sharp,
  '(' to SlnToken.lparen,
  ')' to SlnToken.rparen,
)

/**
 * Splits a solution file's text into tokens; every character belongs to one token, so the tokens
 * cover the whole text. A character that starts no token is a bad character.
 */
fun lexSln(text: CharSequence): List<SlnLexeme> {
  val result = ArrayList<SlnLexeme>()
  var i = 0
  fun add(type: IElementType, end: Int) {
    result.add(SlnLexeme(type, i, end))
    i = end
  }
  while (i < text.length) {
    val c = text[i]
    when {
      c == '\n' -> add(SlnToken.newLine, i + 1)
      c == '\r' -> add(SlnToken.newLine, if (i + 1 < text.length && text[i + 1] == '\n') i + 2 else i + 1)
      c == ' ' || c == '\t' || c == '\uFEFF' -> {
        var end = i + 1
        while (end < text.length && (text[end] == ' ' || text[end] == '\t')) end++
        add(SlnToken.whiteSpace, end)
      }
      c == '"' -> {
        // a string ends at the next quote; an unclosed one ends with its line
        var end = i + 1
        while (end < text.length && text[end] != '"' && text[end] != '\n' && text[end] != '\r') end++
        val closed = end < text.length && text[end] == '"'
        val content = text.subSequence(i + 1, end)
        add(if (closed && guidPattern.matches(content)) SlnToken.textGuid else SlnToken.text, if (closed) end + 1 else end)
      }
      c == '{' -> {
        val close = (i until minOf(text.length, i + 38)).firstOrNull { text[it] == '}' }
        if (close != null && guidPattern.matches(text.subSequence(i, close + 1))) add(SlnToken.guid, close + 1)
        else add(SlnToken.bad, i + 1)
      }
      c.isDigit() -> {
        var end = i
        var dots = 0
        while (end < text.length && (text[end].isDigit() || (text[end] == '.' && end + 1 < text.length && text[end + 1].isDigit()))) {
          if (text[end] == '.') dots++
          end++
        }
        // a digit run that goes on into letters, such as x64's tail or 3rdParty, is a word
        if (end < text.length && (text[end].isLetter() || text[end] == '_') && dots == 0) {
          while (end < text.length && (text[end].isLetterOrDigit() || text[end] == '_')) end++
          add(SlnToken.id, end)
        }
        else {
          add(if (dots > 0) SlnToken.version else SlnToken.number, end)
        }
      }
      c.isLetter() || c == '_' -> {
        var end = i + 1
        while (end < text.length && (text[end].isLetterOrDigit() || text[end] == '_')) end++
        add(SlnToken.wordType(text.substring(i, end)), end)
      }
      else -> add(punctuation[c] ?: SlnToken.bad, i + 1)
    }
  }
  return result
}
