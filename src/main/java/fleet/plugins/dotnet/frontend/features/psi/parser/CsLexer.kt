/*
 * Turns C# text into a flat list of lexemes that cover every character without gaps or overlaps,
 * which is the stream the parser walks. lexCSharp scans left to right and picks each token from
 * its first character through a fixed order of checks. stringEnd measures string literals, and the
 * operator table resolves punctuation by longest match. No input is rejected: unclosed comments
 * and strings run to their line end or the text end, and unmatched characters become one-character
 * BAD_CHARACTERs.
 */
package fleet.plugins.dotnet.frontend.features.psi.parser

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType as T

/**
 * A token of C# source: its type and its range in the text, the end excluded.
 */
class CsLexeme(val type: IElementType, val start: Int, val end: Int)

/**
 * Sorted longest first so that the first prefix match is the longest one; for "??=" the
 * three-character entry is tried before "??" and "?".
 */
private val operators: List<Pair<String, IElementType>> = listOf(
  "{" to T.LBRACE, "}" to T.RBRACE, "[" to T.LBRACKET, "]" to T.RBRACKET, "(" to T.LPARENTH, ")" to T.RPARENTH,
  "." to T.DOT, "," to T.COMMA, ":" to T.COLON, "::" to T.DOUBLE_COLON, ";" to T.SEMICOLON,
  "+" to T.PLUS, "-" to T.MINUS, "*" to T.ASTERISK, "/" to T.DIV, "%" to T.PERC, "&" to T.AND, "|" to T.OR,
  "^" to T.XOR, "!" to T.EXCL, "~" to T.TILDE, "=" to T.EQ, "<" to T.LT, ">" to T.GT, "?" to T.QUEST,
  "??" to T.DOUBLE_QUEST, "??=" to T.DOUBLE_QUEST_EQ, "++" to T.PLUSPLUS, "--" to T.MINUSMINUS, "&&" to T.ANDAND,
  "||" to T.OROR, "=>" to T.LAMBDA_ARROW, "==" to T.EQEQ, "!=" to T.NE, "<=" to T.LE, ">=" to T.GE,
  "+=" to T.PLUSEQ, "-=" to T.MINUSEQ, "*=" to T.MULTEQ, "/=" to T.DIVEQ, "%=" to T.PERCEQ, "&=" to T.ANDEQ,
  "|=" to T.OREQ, "^=" to T.XOREQ, "<<" to T.LTLT, "<<=" to T.LTLTEQ,
  // `>>` stays two `>`, which closes nested type arguments
).sortedByDescending { it.first.length }

/**
 * Splits C# source into tokens that cover the whole text. Spaces and tabs are [TokenType.WHITE_SPACE], each line
 * break a [T.NEW_LINE]; a character that starts no token is a [TokenType.BAD_CHARACTER].
 */
fun lexCSharp(text: CharSequence): List<CsLexeme> {
  val result = ArrayList<CsLexeme>()
  var i = 0
  // Reading past the end yields NUL, which no rule matches, so lookahead needs no bounds checks.
  fun at(k: Int) = if (k < text.length) text[k] else '\u0000'
  // Each token starts at i and moves i to end, and every branch passes an end beyond i, which
  // keeps the loop advancing.
  fun add(type: IElementType, end: Int) {
    result.add(CsLexeme(type, i, end))
    i = end
  }
  fun lineEnd(): Int {
    var end = i
    while (end < text.length && text[end] != '\n' && text[end] != '\r') end++
    return end
  }
  while (i < text.length) {
    val c = text[i]
    // This is -1 unless a quote follows the prefix, so @name falls through to the identifier rule.
    val stringEnd = if (c == '"' || c == '@' || c == '$') stringEnd(text, i) else -1
    when {
      c == '\n' -> add(T.NEW_LINE, i + 1)
      c == '\r' -> add(T.NEW_LINE, if (at(i + 1) == '\n') i + 2 else i + 1)
      // A form feed or byte order mark only starts a run; the run then continues over spaces and
      // tabs alone.
      c == ' ' || c == '\t' || c == '\u000C' || c == '\uFEFF' -> {
        var end = i + 1
        while (at(end) == ' ' || at(end) == '\t') end++
        add(TokenType.WHITE_SPACE, end)
      }
      c == '/' && at(i + 1) == '/' -> add(T.END_OF_LINE_COMMENT, lineEnd())
      c == '/' && at(i + 1) == '*' -> {
        // An unclosed block comment runs to the end of the text.
        val close = text.indexOf("*/", i + 2)
        add(T.C_STYLE_COMMENT, if (close < 0) text.length else close + 2)
      }
      // `#if`, `#region` and the like: the first thing on their line
      c == '#' && result.lastOrNull { it.type != TokenType.WHITE_SPACE }.let { it == null || it.type == T.NEW_LINE } ->
        add(T.PREPROCESSOR_DIRECTIVE, lineEnd())
      stringEnd >= 0 -> add(T.STRING_LITERAL, stringEnd)
      c == '\'' -> {
        var end = i + 1
        // An escape skips the backslash and the next character, so in '\'' the escaped quote does
        // not end the literal.
        if (at(end) == '\\') end += 2
        while (end < text.length && text[end] != '\'' && text[end] != '\n') end++
        add(T.CHARACTER_LITERAL, if (at(end) == '\'') end + 1 else minOf(end, text.length))
      }
      c.isDigit() || c == '.' && at(i + 1).isDigit() -> {
        var end = i
        var real = false
        // Hex and binary literals take every following letter, digit and underscore, suffix
        // included, and stay integers: 0xFFul is one token.
        if (c == '0' && at(i + 1) in "xXbB") {
          end = i + 2
          while (at(end).isLetterOrDigit() || at(end) == '_') end++
        }
        else {
          // A fraction needs a digit after the dot, so 1.ToString() gives the integer 1 and then a
          // DOT.
          while (at(end).isDigit() || at(end) == '_') end++
          if (at(end) == '.' && at(end + 1).isDigit()) {
            real = true
            end++
            while (at(end).isDigit() || at(end) == '_') end++
          }
          // end += 2 skips the e and either the sign or the first digit: 1e-3 is real, while a
          // bare 1e stays the integer 1 followed by an identifier e.
          if (at(end) in "eE" && (at(end + 1).isDigit() || at(end + 1) in "+-" && at(end + 2).isDigit())) {
            real = true
            end += 2
            while (at(end).isDigit()) end++
          }
          // A real suffix makes any number real, so 1f is a FLOAT_LITERAL. Otherwise integer
          // suffixes such as UL are taken.
          if (at(end) in "fFdDmM") {
            real = true
            end++
          }
          else {
            while (at(end) in "uUlL") end++
          }
        }
        add(if (real) T.FLOAT_LITERAL else T.INTEGER_LITERAL, end)
      }
      c.isLetter() || c == '_' || c == '@' && (at(i + 1).isLetter() || at(i + 1) == '_') -> {
        var end = i + 1
        while (at(end).isLetterOrDigit() || at(end) == '_') end++
        // `@class` is a name, not a keyword
        add(if (c == '@') T.IDENTIFIER else T.keywordType(text.substring(i, end)) ?: T.IDENTIFIER, end)
      }
      else -> {
        // Punctuation is matched by longest prefix. A lone $ or a # after code on the same line
        // matches nothing and becomes a BAD_CHARACTER.
        val operator = operators.firstOrNull { text.startsWith(it.first, i) }
        if (operator != null) add(operator.second, i + operator.first.length) else add(TokenType.BAD_CHARACTER, i + 1)
      }
    }
  }
  return result
}

/**
 * The end of the string literal starting at [start] (`"..."`, `@"..."`, `$"..."`, `"""..."""`), or -1 when none
 * starts there. An unclosed regular string ends with its line, an unclosed verbatim or raw one with the text.
 */
private fun stringEnd(text: CharSequence, start: Int): Int {
  // At most two prefix characters, each @ or $, are skipped, so $@, @$ and $$ prefixes all reach
  // the quote.
  var quote = start
  while (quote < minOf(start + 2, text.length) && (text[quote] == '@' || text[quote] == '$')) quote++
  if (quote >= text.length || text[quote] != '"') return -1
  // A raw string ends at the next triple quote whatever its prefix, or at the end of the text if
  // unclosed.
  if (text.startsWith("\"\"\"", quote)) {
    val close = text.indexOf("\"\"\"", quote + 3)
    return if (close < 0) text.length else close + 3
  }
  // The string is verbatim when any prefix character is @; a $-only string follows the regular
  // rules.
  val verbatim = (start until quote).any { text[it] == '@' }
  var i = quote + 1
  while (i < text.length) {
    val c = text[i]
    when {
      // In a verbatim string a doubled quote is an escaped quote, not the end of the string.
      c == '"' && verbatim && i + 1 < text.length && text[i + 1] == '"' -> i += 2
      c == '"' -> return i + 1
      // Outside verbatim strings a backslash skips the next character, so \" does not close the
      // string.
      c == '\\' && !verbatim -> i += 2
      (c == '\n' || c == '\r') && !verbatim -> return i
      else -> i++
    }
  }
  // An unclosed verbatim string ends up here, as does a regular one on the text's last line; both
  // run to the end.
  return text.length
}
