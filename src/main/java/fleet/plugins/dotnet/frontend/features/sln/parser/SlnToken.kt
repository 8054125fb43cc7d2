/*
 * Token types shared by lexSln and the parser, which compares a line's first significant token
 * against these objects. Bare words are resolved through wordType. The exact spellings of the
 * keywords and section orders map to their own types, because each type's debug name doubles as
 * its spelling. Any other word becomes bool or id.
 */
package fleet.plugins.dotnet.frontend.features.sln.parser

import fleet.com.intellij.psi.tree.IElementType

/**
 * Token types of a solution (`.sln`) file.
 */
object SlnToken {
  /**
   * One run of spaces and tabs. A byte order mark also starts a run but cannot continue one.
   */
  val whiteSpace = IElementType("SLN_WHITE_SPACE")
  /**
   * A \r\n pair forms one token, while a lone \r or \n forms one token by itself.
   */
  val newLine = IElementType("SLN_NEW_LINE")
  /**
   * A single character that starts no token, including a `{` that does not begin a well-formed
   * GUID within reach.
   */
  val bad = IElementType("SLN_BAD_CHARACTER")

  val id = IElementType("SLN_ID")
  // a quoted string, and a quoted string that holds a GUID
  val text = IElementType("SLN_TEXT")
  val textGuid = IElementType("SLN_TEXT_GUID")
  /**
   * An unquoted, braced GUID. A quoted GUID lexes as textGuid instead.
   */
  val guid = IElementType("SLN_GUID")
  val number = IElementType("SLN_NUMBER")
  /**
   * Digits with a dot between digits, such as 12.00. Without any dot, the digits form a number.
   */
  val version = IElementType("SLN_VERSION")
  val bool = IElementType("SLN_BOOL")

  val comma = IElementType("SLN_COMMA")
  val or = IElementType("SLN_OR")
  val dot = IElementType("SLN_DOT")
  val asterisk = IElementType("SLN_ASTERISK")
  val eq = IElementType("SLN_EQ")
  val sharp = IElementType("SLN_SHARP")
  val lparen = IElementType("SLN_LPAREN")
  val rparen = IElementType("SLN_RPAREN")

  /**
   * These words are looked up by wordType together with the keywords, but they are kept out of
   * KEYWORDS.
   */
  val preProject = IElementType("preProject")
  val postProject = IElementType("postProject")
  val preSolution = IElementType("preSolution")
  val postSolution = IElementType("postSolution")

  val project = IElementType("Project")
  val endProject = IElementType("EndProject")
  val projectSection = IElementType("ProjectSection")
  val endProjectSection = IElementType("EndProjectSection")
  val global = IElementType("Global")
  val endGlobal = IElementType("EndGlobal")
  val globalSection = IElementType("GlobalSection")
  val endGlobalSection = IElementType("EndGlobalSection")
  val visualStudioVersion = IElementType("VisualStudioVersion")
  val minimumVisualStudioVersion = IElementType("MinimumVisualStudioVersion")
  // the words of the header line
  val microsoft = IElementType("Microsoft")
  val visual = IElementType("Visual")
  val studio = IElementType("Studio")
  val solution = IElementType("Solution")
  val file = IElementType("File")
  val format = IElementType("Format")
  val versionWord = IElementType("Version")

  val KEYWORDS: Set<IElementType> = setOf(
    project, endProject, projectSection, endProjectSection, global, endGlobal, globalSection, endGlobalSection,
    visualStudioVersion, minimumVisualStudioVersion, microsoft, visual, studio, solution, file, format, versionWord,
  )

  val SECTION_ORDERS: Set<IElementType> = setOf(preProject, postProject, preSolution, postSolution)

  /**
   * The map is keyed by debugName, so lookup is case-sensitive. For example, `project` in lower
   * case lexes as an id.
   */
  private val wordTypes: Map<String, IElementType> = (KEYWORDS + SECTION_ORDERS).associateBy { it.debugName }

  /**
   * The type of a bare word: a keyword, a section order, a boolean or a plain id.
   */
  fun wordType(word: String): IElementType = wordTypes[word] ?: when {
    // Only booleans ignore case, so True and FALSE both lex as bool.
    word.equals("true", ignoreCase = true) || word.equals("false", ignoreCase = true) -> bool
    else -> id
  }
}
