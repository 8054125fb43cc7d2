package fleet.plugins.dotnet.frontend.features.dummyNavigation

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType
import fleet.plugins.dotnet.frontend.features.psi.parser.CsNode
import fleet.plugins.dotnet.frontend.features.psi.prevNonWhiteSpaceSibling

/**
 * The declarations a name may stand for, with how well each fits.
 */
sealed class GoToDefinitionResult {
    abstract val definitions: List<FoundDefinition>

    /** The one declaration found: its name node. */
    data class ExactDefinition(val id: SyntaxNode) : GoToDefinitionResult() {
        override val definitions: List<FoundDefinition> get() = listOf(FoundDefinition(id, FoundDefinitionFit.Exact))
    }

    /**
     * Declarations that may be meant; [approximate] tells that the list comes from names and literal kinds alone, so
     * the real target may be missing from it.
     */
    data class CandidateDefinitionList(override val definitions: List<FoundDefinition>, val approximate: Boolean) : GoToDefinitionResult()

    companion object {
        val nothingFound: GoToDefinitionResult = CandidateDefinitionList(emptyList(), true)
    }
}

enum class FoundDefinitionFit { Exact, Candidate, NotPrecise }

data class FoundDefinition(val id: SyntaxNode, val fit: FoundDefinitionFit)

/**
 * What kind of value a call's argument is, as far as a literal tells.
 */
enum class CallSiteMethodArgumentTypeInfo { Unknown, Char, String, Boolean, IntNumber, FloatNumber }

/**
 * One argument of a call; [name] is the name of a named argument, null for a positional one.
 */
data class MethodArgumentInfo(val type: CallSiteMethodArgumentTypeInfo, val name: String?)

/**
 * What a name at the caret stands for.
 */
sealed class Symbol {
    data class Unknown(val id: String) : Symbol()
    data class Declaration(val id: String) : Symbol()
    data class Variable(val id: String) : Symbol()
    data class Type(val id: String) : Symbol()
    data class Method(val id: String, val arguments: List<MethodArgumentInfo>) : Symbol() {
        val argumentsCount: Int get() = arguments.size
    }

    /** A name reached through a qualifier: [child] is looked up in what the qualifier stands for. */
    sealed class FqnSymbol : Symbol() {
        abstract val child: Symbol
    }

    data class ThisFqn(override val child: Symbol) : FqnSymbol()
    data class NewFqn(val type: Type, override val child: Symbol) : FqnSymbol()
    data class IdFqn(val id: String, override val child: Symbol) : FqnSymbol()
}

/**
 * Wraps [symbol] in the qualifier written before its name: `this.x` gives ThisFqn, `a.x` IdFqn (itself wrapped in a's
 * qualifier), `new T().x` NewFqn. A name without a dot before it stays as it is; a qualifier that names nothing, such
 * as a call's result, makes the symbol Unknown.
 */
fun getFqnSymbol(symbolNode: SyntaxNode, symbol: Symbol): Symbol {
    if (symbol is Symbol.Declaration) return symbol
    // A member name after a dot sits alone in its role node, so the dot comes before that node.
    val parent = symbolNode.parent()
    val named = if (symbolNode.prevSibling() == null && (parent?.type == CsNode.FIELD_USAGE_ROLE || parent?.type == CsNode.METH_CALL_ROLE)) parent else symbolNode
    val dot = named.prevNonWhiteSpaceSibling()
    if (dot?.type != CSharpTokenType.DOT) return symbol
    val qualifier = dot.prevNonWhiteSpaceSibling()?.let { if (it.type == CsNode.FIELD_USAGE_ROLE) it.firstChild() else it }
    return when (qualifier?.type) {
        CSharpTokenType.THIS_KEYWORD -> Symbol.ThisFqn(symbol)
        CSharpTokenType.IDENTIFIER -> getFqnSymbol(qualifier, Symbol.IdFqn(qualifier.text.toString(), symbol))
        CsNode.NEW_EXPRESSION -> qualifier.findFirstChild(CsNode.TYPE_USAGE_ROLE)
            ?.let { Symbol.NewFqn(Symbol.Type(it.text.toString()), symbol) } ?: Symbol.Unknown(symbolNode.text.toString())
        else -> Symbol.Unknown(symbolNode.text.toString())
    }
}
