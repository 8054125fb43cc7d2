/*
 * Defines the token types that lexCSharp emits and that the parser and tree helpers compare
 * against, each created once when the object is first used. Keyword types register themselves
 * through keyword() in a private map. keywordType reads that map to turn a word into its keyword
 * type, and any word not in it stays an IDENTIFIER. The group sets at the end are built from the
 * fields above them. Callers test membership in these sets, for example TRIVIA to skip tokens that
 * carry no code.
 */
package fleet.plugins.dotnet.frontend.features.psi

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType

/**
 * Token types of C# source. Spaces and tabs are the host's [TokenType.WHITE_SPACE]; line breaks, comments and
 * preprocessor lines are tokens of their own. Contextual keywords are identifiers, except `var`.
 */
object CSharpTokenType {
  /**
   * Filled by keyword() as each keyword field initializes. It must stay declared above the first
   * keyword() call, because object properties initialize in order and the map would otherwise
   * still be null.
   */
  private val keywords = HashMap<String, IElementType>()

  /**
   * The debug name is the uppercased spelling plus a suffix, so "abstract" gives ABSTRACT_KEYWORD.
   * The type is stored under the exact spelling, so lookup is case-sensitive and "Class" stays an
   * identifier.
   */
  private fun keyword(text: String) = IElementType("${text.uppercase()}_KEYWORD").also { keywords[text] = it }

  /**
   * The lexer emits one of these for each \n, each \r\n pair, and each lone \r.
   */
  val NEW_LINE = IElementType("NEW_LINE")
  val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
  val C_STYLE_COMMENT = IElementType("C_STYLE_COMMENT")
  /**
   * Spans from # to the end of its line, line break excluded, and only when nothing but spaces or
   * tabs comes before the # on that line.
   */
  val PREPROCESSOR_DIRECTIVE = IElementType("PREPROCESSOR_DIRECTIVE")

  val IDENTIFIER = IElementType("IDENTIFIER")
  val INTEGER_LITERAL = IElementType("INTEGER_LITERAL")
  val FLOAT_LITERAL = IElementType("FLOAT_LITERAL")
  val CHARACTER_LITERAL = IElementType("CHARACTER_LITERAL")
  // regular, verbatim, interpolated and raw strings alike
  val STRING_LITERAL = IElementType("STRING_LITERAL")

  val LBRACE = IElementType("LBRACE")
  val RBRACE = IElementType("RBRACE")
  val LBRACKET = IElementType("LBRACKET")
  val RBRACKET = IElementType("RBRACKET")
  val LPARENTH = IElementType("LPARENTH")
  val RPARENTH = IElementType("RPARENTH")
  val DOT = IElementType("DOT")
  val COMMA = IElementType("COMMA")
  val COLON = IElementType("COLON")
  val DOUBLE_COLON = IElementType("DOUBLE_COLON")
  val SEMICOLON = IElementType("SEMICOLON")
  val PLUS = IElementType("PLUS")
  val MINUS = IElementType("MINUS")
  val ASTERISK = IElementType("ASTERISK")
  val DIV = IElementType("DIV")
  val PERC = IElementType("PERC")
  val AND = IElementType("AND")
  val OR = IElementType("OR")
  val XOR = IElementType("XOR")
  val EXCL = IElementType("EXCL")
  val TILDE = IElementType("TILDE")
  val EQ = IElementType("EQ")
  val LT = IElementType("LT")
  val GT = IElementType("GT")
  val QUEST = IElementType("QUEST")
  val DOUBLE_QUEST = IElementType("DOUBLE_QUEST")
  val DOUBLE_QUEST_EQ = IElementType("DOUBLE_QUEST_EQ")
  val PLUSPLUS = IElementType("PLUSPLUS")
  val MINUSMINUS = IElementType("MINUSMINUS")
  val ANDAND = IElementType("ANDAND")
  val OROR = IElementType("OROR")
  /**
   * Besides being an operator, the parser reads it as the start of an arrow body, and a `{` right
   * after it as a lambda's block.
   */
  val LAMBDA_ARROW = IElementType("LAMBDA_ARROW")
  val EQEQ = IElementType("EQEQ")
  val NE = IElementType("NE")
  val LE = IElementType("LE")
  val GE = IElementType("GE")
  val PLUSEQ = IElementType("PLUSEQ")
  val MINUSEQ = IElementType("MINUSEQ")
  val MULTEQ = IElementType("MULTEQ")
  val DIVEQ = IElementType("DIVEQ")
  val PERCEQ = IElementType("PERCEQ")
  val ANDEQ = IElementType("ANDEQ")
  val OREQ = IElementType("OREQ")
  val XOREQ = IElementType("XOREQ")
  /**
   * There is no shift-right type. The lexer leaves >> as two GT tokens, so nested type arguments
   * close one by one, and >>= comes out as GT then GE.
   */
  val LTLT = IElementType("LTLT")
  val LTLTEQ = IElementType("LTLTEQ")

  /**
   * Every keyword from here on is registered in the map. Contextual words such as partial, async
   * or record are not, so they lex as IDENTIFIER.
   */
  val ABSTRACT_KEYWORD = keyword("abstract")
  val AS_KEYWORD = keyword("as")
  val BASE_KEYWORD = keyword("base")
  val BOOL_KEYWORD = keyword("bool")
  val BREAK_KEYWORD = keyword("break")
  val BYTE_KEYWORD = keyword("byte")
  val CASE_KEYWORD = keyword("case")
  val CATCH_KEYWORD = keyword("catch")
  val CHAR_KEYWORD = keyword("char")
  val CHECKED_KEYWORD = keyword("checked")
  val CLASS_KEYWORD = keyword("class")
  val CONST_KEYWORD = keyword("const")
  val CONTINUE_KEYWORD = keyword("continue")
  val DECIMAL_KEYWORD = keyword("decimal")
  val DEFAULT_KEYWORD = keyword("default")
  val DELEGATE_KEYWORD = keyword("delegate")
  val DO_KEYWORD = keyword("do")
  val DOUBLE_KEYWORD = keyword("double")
  val ELSE_KEYWORD = keyword("else")
  val ENUM_KEYWORD = keyword("enum")
  val EVENT_KEYWORD = keyword("event")
  val EXPLICIT_KEYWORD = keyword("explicit")
  val EXTERN_KEYWORD = keyword("extern")
  val FALSE_KEYWORD = keyword("false")
  val FINALLY_KEYWORD = keyword("finally")
  val FIXED_KEYWORD = keyword("fixed")
  val FLOAT_KEYWORD = keyword("float")
  val FOR_KEYWORD = keyword("for")
  val FOREACH_KEYWORD = keyword("foreach")
  val GOTO_KEYWORD = keyword("goto")
  val IF_KEYWORD = keyword("if")
  val IMPLICIT_KEYWORD = keyword("implicit")
  val IN_KEYWORD = keyword("in")
  val INT_KEYWORD = keyword("int")
  val INTERFACE_KEYWORD = keyword("interface")
  val INTERNAL_KEYWORD = keyword("internal")
  val IS_KEYWORD = keyword("is")
  val LOCK_KEYWORD = keyword("lock")
  val LONG_KEYWORD = keyword("long")
  val NAMESPACE_KEYWORD = keyword("namespace")
  val NEW_KEYWORD = keyword("new")
  val NULL_KEYWORD = keyword("null")
  val OBJECT_KEYWORD = keyword("object")
  val OPERATOR_KEYWORD = keyword("operator")
  val OUT_KEYWORD = keyword("out")
  val OVERRIDE_KEYWORD = keyword("override")
  val PARAMS_KEYWORD = keyword("params")
  val PRIVATE_KEYWORD = keyword("private")
  val PROTECTED_KEYWORD = keyword("protected")
  val PUBLIC_KEYWORD = keyword("public")
  val READONLY_KEYWORD = keyword("readonly")
  val REF_KEYWORD = keyword("ref")
  val RETURN_KEYWORD = keyword("return")
  val SBYTE_KEYWORD = keyword("sbyte")
  val SEALED_KEYWORD = keyword("sealed")
  val SHORT_KEYWORD = keyword("short")
  val SIZEOF_KEYWORD = keyword("sizeof")
  val STACKALLOC_KEYWORD = keyword("stackalloc")
  val STATIC_KEYWORD = keyword("static")
  val STRING_KEYWORD = keyword("string")
  val STRUCT_KEYWORD = keyword("struct")
  val SWITCH_KEYWORD = keyword("switch")
  val THIS_KEYWORD = keyword("this")
  val THROW_KEYWORD = keyword("throw")
  val TRUE_KEYWORD = keyword("true")
  val TRY_KEYWORD = keyword("try")
  val TYPEOF_KEYWORD = keyword("typeof")
  val UINT_KEYWORD = keyword("uint")
  val ULONG_KEYWORD = keyword("ulong")
  val UNCHECKED_KEYWORD = keyword("unchecked")
  val UNSAFE_KEYWORD = keyword("unsafe")
  val USHORT_KEYWORD = keyword("ushort")
  val USING_KEYWORD = keyword("using")
  /**
   * var is the one contextual word registered, so it lexes as a keyword even where it is used as a
   * name.
   */
  val VAR_KEYWORD = keyword("var")
  val VIRTUAL_KEYWORD = keyword("virtual")
  val VOID_KEYWORD = keyword("void")
  val VOLATILE_KEYWORD = keyword("volatile")
  val WHILE_KEYWORD = keyword("while")

  /**
   * This snapshot is taken once, after every keyword() call above has run, so a keyword declared
   * below this line would be missing from the set.
   */
  val KEYWORDS: Set<IElementType> = keywords.values.toSet()

  /**
   * One type covers every string form, so this set has a single member.
   */
  val STRINGS: Set<IElementType> = setOf(STRING_LITERAL)

  /**
   * Unlike TRIVIA below, this set leaves out PREPROCESSOR_DIRECTIVE.
   */
  val COMMENTS: Set<IElementType> = setOf(END_OF_LINE_COMMENT, C_STYLE_COMMENT)

  // tokens that carry no code
  val TRIVIA: Set<IElementType> = setOf(TokenType.WHITE_SPACE, NEW_LINE, END_OF_LINE_COMMENT, C_STYLE_COMMENT, PREPROCESSOR_DIRECTIVE)

  /**
   * The operators, with the comma, the colon and `in`, which also stand between two operands. Brackets, the dot and
   * the semicolon are not in it.
   */
  val OPERATORS: Set<IElementType> = setOf(
    PLUS, MINUS, ASTERISK, DIV, PERC, AND, OR, XOR, EXCL, TILDE, EQ, LT, GT, QUEST, DOUBLE_QUEST, DOUBLE_QUEST_EQ,
    PLUSPLUS, MINUSMINUS, ANDAND, OROR, LAMBDA_ARROW, EQEQ, NE, LE, GE, PLUSEQ, MINUSEQ, MULTEQ, DIVEQ, PERCEQ,
    ANDEQ, OREQ, XOREQ, LTLT, LTLTEQ, COMMA, COLON, IN_KEYWORD,
  )

  /**
   * The keyword spelled [word], or null for any other word.
   */
  fun keywordType(word: String): IElementType? = keywords[word]
}
