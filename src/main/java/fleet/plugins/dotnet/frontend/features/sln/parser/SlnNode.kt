/*
 * Names the composite nodes that parseSln builds over the lexer's tokens. The parser tells these
 * types apart by comparing the objects themselves, not their debug strings.
 */
package fleet.plugins.dotnet.frontend.features.sln.parser

import fleet.com.intellij.psi.tree.IElementType

/**
 * Node types of a solution file's syntax tree.
 */
object SlnNode {
  val FILE = IElementType("SLN_FILE")
  val HEADER = IElementType("HEADER")
  val FILE_FORMAT_VERSION = IElementType("FILE_FORMAT_VERSION")
  val MAJOR_VERSION = IElementType("MAJOR_VERSION")
  val FULL_VERSION = IElementType("FULL_VERSION")
  val MINIMAL_FULL_VERSION = IElementType("MINIMAL_FULL_VERSION")
  val COMMENT_LINE = IElementType("COMMENT_LINE")
  val PROJECT = IElementType("PROJECT")
  val PROJECT_PATH = IElementType("PROJECT_PATH")
  val GLOBAL = IElementType("GLOBAL")
  /**
   * One type serves both ProjectSection and GlobalSection blocks, so the End line of either kind
   * closes the innermost open SECTION.
   */
  val SECTION = IElementType("SECTION")
  val SECTION_ATTRIBUTE = IElementType("SECTION_ATTRIBUTE")
  val ERROR_LINE = IElementType("ERROR_LINE")
}
