package fleet.plugins.dotnet.frontend.features.dummyCompletion

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType
import fleet.plugins.dotnet.frontend.features.psi.findDeclarationIdentifier
import fleet.plugins.dotnet.frontend.features.psi.parser.CsMemberDeclarationNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsNode

private fun items(words: String) = words.split(' ').map { DummyCompletionItem(it) }

internal fun getBaseTypeItems() = items("bool byte sbyte char decimal double float int uint long ulong short ushort object string")
internal fun getTypeKeywordItems() = items("class struct interface enum record delegate")
internal fun getModifierItems() = items("public private protected internal static abstract sealed virtual override readonly const async partial")
internal fun getKopsItems() = items("if for foreach while do switch using try lock throw")
internal fun getBoolItems() = items("true false")
internal fun getThisItem() = DummyCompletionItem("this")
internal fun getReturnItem() = DummyCompletionItem("return")
internal fun getBreakItem() = DummyCompletionItem("break")
internal fun getVarItem() = DummyCompletionItem("var")
internal fun getVoidItem() = DummyCompletionItem("void")
internal fun getOutItem() = DummyCompletionItem("out")
internal fun getRefItem() = DummyCompletionItem("ref")
internal fun getParamsItem() = DummyCompletionItem("params")
internal fun getCaseItem() = DummyCompletionItem("case")
internal fun getDefaultItem() = DummyCompletionItem("default")
internal fun getUsingItem() = DummyCompletionItem("using")
internal fun getNewItem() = DummyCompletionItem("new")

/**
 * Tokens after which an expression starts: operators, `return` and `[`, but not the comma, the colon, `++` and `--`,
 * which have rules of their own.
 */
internal fun getExpressionStartTrigger(): Set<IElementType> = CSharpTokenType.OPERATORS -
    setOf(CSharpTokenType.COMMA, CSharpTokenType.COLON, CSharpTokenType.PLUSPLUS, CSharpTokenType.MINUSMINUS) +
    setOf(CSharpTokenType.RETURN_KEYWORD, CSharpTokenType.LBRACKET)

/**
 * Declarations with parameters and a body of statements.
 */
internal fun getParametralDeclarationTypes(): Set<IElementType> =
    setOf(CsNode.METHOD_DECLARATION, CsNode.CTOR_DECLARATION, CsNode.OPERATOR_DECLARATION)

internal fun getClassLikeDeclarationType(): Set<IElementType> = setOf(
    CsNode.CLASS_DECLARATION, CsNode.INTERFACE_DECLARATION, CsNode.STRUCT_DECLARATION,
    CsNode.CLASSRECORD_DECLARATION, CsNode.STRUCTRECORD_DECLARATION
)

internal fun isIdToken(node: SyntaxNode) = node.type == CSharpTokenType.IDENTIFIER

/**
 * The leaf completion starts from: the identifier that ends at or holds the caret (a half-typed name), else the
 * leaf that starts at the caret.
 */
internal fun getStartPosition(root: SyntaxNode, caretPosition: Long): SyntaxNode? {
    val before = if (caretPosition > 0) root.leafByOffset(caretPosition - 1) else null
    if (before != null && isIdToken(before)) return before
    return root.leafByOffset(caretPosition)
}

/**
 * The name that a statement or member declares for the code after it; null for anything else.
 */
internal fun SyntaxNode.findDeclarationId(): SyntaxNode? =
    if (type == CsNode.VARIABLE_DEFINITION_STATEMENT || type == CsNode.CONST_DEFINITION_STATEMENT || type is CsMemberDeclarationNode) {
        findDeclarationIdentifier(this)
    } else null
