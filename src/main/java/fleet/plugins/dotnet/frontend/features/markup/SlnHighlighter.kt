/*
 * Picks a text attribute key for a node of a solution-file syntax tree. It returns null when the
 * node's type is not an IElementType or no rule matches. Rules are checked from top to bottom, so
 * the parent-based cases win over the token's own type. For example, a number token under
 * FULL_VERSION gets commentDoc, not number.
 */
package fleet.plugins.dotnet.frontend.features.markup

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.plugins.dotnet.frontend.features.sln.parser.SlnNode
import fleet.plugins.dotnet.frontend.features.sln.parser.SlnToken
import noria.model.components.editor.TextAttributesKey
import noria.model.editorScheme

fun slnNodeHighlighter(node: SyntaxNode): TextAttributesKey? {
  val type = node.type as? IElementType ?: return null
  val parentType = node.parent()?.type

  return when {
    parentType == SlnNode.MAJOR_VERSION -> editorScheme.comment
    parentType == SlnNode.FILE_FORMAT_VERSION || parentType == SlnNode.MINIMAL_FULL_VERSION || parentType == SlnNode.FULL_VERSION -> editorScheme.commentDoc
    parentType == SlnNode.PROJECT_PATH -> editorScheme.`class`
    // The markers that open and close project and solution sections share the function-declaration
    // colour.
    type == SlnToken.preProject || type == SlnToken.postProject || type == SlnToken.preSolution || type == SlnToken.postSolution -> editorScheme.functionDeclaration
    type in SlnToken.KEYWORDS -> editorScheme.keyword
    type == SlnToken.text -> editorScheme.field
    type == SlnToken.number || type == SlnToken.version || type == SlnToken.guid || type == SlnToken.textGuid -> editorScheme.number
    type == SlnToken.comma || type == SlnToken.or || type == SlnToken.dot || type == SlnToken.bool || type == SlnToken.asterisk || type == SlnToken.eq -> editorScheme.struct
    type == SlnToken.sharp -> editorScheme.comment
    // An id token is coloured as a class only under SECTION_ATTRIBUTE. Ids anywhere else fall
    // through to null.
    type == SlnToken.id && parentType == SlnNode.SECTION_ATTRIBUTE -> editorScheme.`class`
    else -> null
  }
}
