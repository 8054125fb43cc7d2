package fleet.plugins.dotnet.frontend.features.psi

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.plugins.dotnet.frontend.features.psi.parser.CsKopsNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsTypeDeclarationNode

private val predefinedTypes: Set<IElementType> = with(CSharpTokenType) {
  setOf(
    BOOL_KEYWORD, BYTE_KEYWORD, SBYTE_KEYWORD, CHAR_KEYWORD, DECIMAL_KEYWORD, DOUBLE_KEYWORD, FLOAT_KEYWORD,
    INT_KEYWORD, UINT_KEYWORD, LONG_KEYWORD, ULONG_KEYWORD, SHORT_KEYWORD, USHORT_KEYWORD, OBJECT_KEYWORD, STRING_KEYWORD,
  )
}

private val statements: Set<IElementType> =
  setOf(CsNode.VARIABLE_DEFINITION_STATEMENT, CsNode.CONST_DEFINITION_STATEMENT, CsNode.LINE_STATEMENT)

/**
 * The keywords that name a built-in type, such as `int` or `string` (not `void` or `var`).
 */
fun getPredefinedTypes(): Set<IElementType> = predefinedTypes

fun root(node: SyntaxNode): SyntaxNode = generateSequence(node) { it.parent() }.last()

fun SyntaxNode.prevNonWhiteSpaceSibling(): SyntaxNode? =
  generateSequence(prevSibling()) { it.prevSibling() }.firstOrNull { it.type !in CSharpTokenType.TRIVIA }

fun SyntaxNode.nextNonWhiteSpaceSibling(): SyntaxNode? =
  generateSequence(nextSibling()) { it.nextSibling() }.firstOrNull { it.type !in CSharpTokenType.TRIVIA }

/**
 * The last token before [node] in the text that is not whitespace or a comment, wherever it sits in the tree; null
 * at the start of the file.
 */
fun prevNonWhiteSpaceCsToken(node: SyntaxNode?): SyntaxNode? {
  var leaf = node?.let(::prevLeaf)
  while (leaf != null && leaf.type in CSharpTokenType.TRIVIA) leaf = prevLeaf(leaf)
  return leaf
}

private fun prevLeaf(node: SyntaxNode): SyntaxNode? {
  var current = node
  while (current.prevSibling() == null) current = current.parent() ?: return null
  var leaf = current.prevSibling()!!
  while (!leaf.isLeaf) leaf = leaf.lastChild()!!
  return leaf
}

/**
 * The nearest enclosing type declaration.
 */
fun SyntaxNode.findAncestorTypeDeclaration(): SyntaxNode? =
  generateSequence(parent()) { it.parent() }.firstOrNull { it.type is CsTypeDeclarationNode }

@JvmName("findAncestorTypeDeclarationOf")
fun findAncestorTypeDeclaration(node: SyntaxNode): SyntaxNode? = node.findAncestorTypeDeclaration()

/**
 * The statement that holds this node, the node itself included: a declaration, expression or kops statement.
 */
fun SyntaxNode.getParentStatement(): SyntaxNode? =
  generateSequence(this) { it.parent() }.firstOrNull { it.type in statements || it.type is CsKopsNode }

@JvmName("getParentStatementOf")
fun getParentStatement(node: SyntaxNode): SyntaxNode? = node.getParentStatement()

/**
 * The name node (DECLARATION_ID_ROLE) of a declaration; for several fields declared at once, the first one's.
 */
fun findDeclarationIdentifier(declaration: SyntaxNode): SyntaxNode? =
  declaration.findFirstChild(CsNode.DECLARATION_ID_ROLE)
  ?: declaration.findFirstChild(CsNode.FIELD_DECLARATION)?.findFirstChild(CsNode.DECLARATION_ID_ROLE)

/**
 * The name node called [name] among the names this declaration declares (`int a, b` declares two).
 */
fun SyntaxNode.findDeclarationIdentifier(name: String): SyntaxNode? =
  (children() + children().filter { it.type == CsNode.FIELD_DECLARATION }.flatMap { it.children() })
    .firstOrNull { it.type == CsNode.DECLARATION_ID_ROLE && it.text.toString() == name }

/**
 * The variables a for, foreach or using statement declares in its head; given the head itself too. Null without a
 * head.
 */
fun SyntaxNode.findVariableDefinitionsInKops(): Sequence<SyntaxNode>? {
  val head = if (type == CsNode.PARENT_LIST) this else findFirstChild(CsNode.PARENT_LIST) ?: return null
  return head.children().filter { it.type == CsNode.VARIABLE_DEFINITION_STATEMENT }
}

@JvmName("findVariableDefinitionsInKopsOf")
fun findVariableDefinitionsInKops(node: SyntaxNode): Sequence<SyntaxNode>? = node.findVariableDefinitionsInKops()

/**
 * The PARAMETER_DECLARATIONs of a method-like declaration; null when it has no parameter list.
 */
fun SyntaxNode.getArgumentDeclarations(): List<SyntaxNode>? =
  findFirstChild(CsNode.PARENT_LIST)?.children()?.filter { it.type == CsNode.PARAMETER_DECLARATION }?.toList()

/**
 * The declared type (TYPE_USAGE_ROLE) of the variable, field or parameter this name node names, as written: `var`
 * stays `var`.
 */
fun SyntaxNode.getDeclarationTypeOfVariableOrNull(): SyntaxNode? =
  generateSequence(parent()) { it.parent() }.take(3).firstNotNullOfOrNull { it.findFirstChild(CsNode.TYPE_USAGE_ROLE) }
