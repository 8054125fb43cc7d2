/*
 * Builds a C# completion list from the syntax tree around the caret and a built-in table of
 * namespace contents. getCsDummyCompletion finds the start node and the text range to replace,
 * then asks getCsDummyCompletionItems for the items. That function classifies the context in three
 * stages (the previous token, the node's parents, then the enclosing statement's parents) and
 * hands off to one of the small builder functions. The builders join keyword items, types from
 * imported namespaces, and identifiers that collectItems gathers by walking up the tree through
 * CsScopedIdCompletionRules. Duplicates are merged only once, at the end.
 */
package fleet.plugins.dotnet.frontend.features.dummyCompletion

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType
import fleet.plugins.dotnet.frontend.features.psi.findAncestorTypeDeclaration
import fleet.plugins.dotnet.frontend.features.psi.findDeclarationIdentifier
import fleet.plugins.dotnet.frontend.features.psi.findVariableDefinitionsInKops
import fleet.plugins.dotnet.frontend.features.psi.getArgumentDeclarations
import fleet.plugins.dotnet.frontend.features.psi.getParentStatement
import fleet.plugins.dotnet.frontend.features.psi.getPredefinedTypes
import fleet.plugins.dotnet.frontend.features.psi.prevNonWhiteSpaceCsToken
import fleet.plugins.dotnet.frontend.features.psi.prevNonWhiteSpaceSibling
import fleet.plugins.dotnet.frontend.features.psi.root
import fleet.plugins.dotnet.frontend.features.psi.parser.CsKopsNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsMemberDeclarationNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsTypeDeclarationNode

/**
 * Returns the empty result when no start node is found or no items apply. Otherwise the range runs
 * from the start node's offset to its end if it is an identifier, so an accepted item replaces the
 * partly typed name. For example, a start node "Con" at 10..13 gives start 10 and end 13; any
 * other node gives the empty range 10..10, so the item is inserted.
 */
fun getCsDummyCompletion(root: SyntaxNode, caretPosition: Long): DummyCompletionResult {
    val startPosition = getStartPosition(root, caretPosition) ?: return DummyCompletionResult.empty
    val start = startPosition.startOffset
    val end = if (isIdToken(startPosition)) startPosition.endOffset else start
    val items = getCsDummyCompletionItems(startPosition)
    if (items.isEmpty()) return DummyCompletionResult.empty
    // associateBy builds a LinkedHashMap keyed by item text, so each text appears once. A key
    // keeps the place of its first occurrence but holds the last object added for it.
    return DummyCompletionResult(items.associateBy { it.item }.values.toList(), start, end)
}

/**
 * Each check returns on its first match, so the previous-token rules outrank the parent-node
 * rules, and both outrank the enclosing-statement rules below. Cases that match nothing fall
 * through to the later stages.
 */
private fun getCsDummyCompletionItems(position: SyntaxNode): List<DummyCompletionItem> {
    val prevToken = prevNonWhiteSpaceCsToken(position)
    val prevTokenType = prevToken?.type as? IElementType

    // After a type keyword, void, var, a literal, a string or ++/--, the next word is a new name
    // or an operator, so no items are offered.
    if (prevTokenType in getPredefinedTypes()) return emptyList()
    if (prevTokenType == CSharpTokenType.VOID_KEYWORD) return emptyList()
    if (prevTokenType == CSharpTokenType.VAR_KEYWORD) return emptyList()
    if (prevTokenType == CSharpTokenType.NULL_KEYWORD) return emptyList()
    if (prevTokenType == CSharpTokenType.TRUE_KEYWORD) return emptyList()
    if (prevTokenType == CSharpTokenType.FALSE_KEYWORD) return emptyList()
    if (prevTokenType == CSharpTokenType.INTEGER_LITERAL) return emptyList()
    if (prevTokenType == CSharpTokenType.FLOAT_LITERAL) return emptyList()
    if (prevTokenType == CSharpTokenType.CHARACTER_LITERAL) return emptyList()
    if (prevTokenType == CSharpTokenType.PLUSPLUS) return emptyList()
    if (prevTokenType == CSharpTokenType.MINUSMINUS) return emptyList()
    if (prevTokenType in CSharpTokenType.STRINGS) return emptyList()
    if (prevTokenType in getExpressionStartTrigger()) return expressionItemCompletion(position)

    if (prevTokenType == CSharpTokenType.NEW_KEYWORD) return afterNewCompletion(position)
    if (prevTokenType == CSharpTokenType.STACKALLOC_KEYWORD) return afterNewCompletion(position)
    // For a dot, the token before it decides the result. `this.` lists the members of the
    // enclosing type, and any other qualifier goes to afterFqnCompletion, which returns an empty
    // list.
    if (prevTokenType == CSharpTokenType.DOT) {
        val prevPrevToken = prevNonWhiteSpaceCsToken(prevToken)
        if (prevPrevToken?.type == CSharpTokenType.THIS_KEYWORD) return afterThisCompletion(position)
        return afterFqnCompletion(position)
    }
    if (prevTokenType == CSharpTokenType.LPARENTH) {
        // The grandparent of the opening parenthesis names the construct it opens. For example, in
        // `foreach (|` it is FOREACH_ELEMENT, so a loop-variable declaration is expected. A
        // parenthesis that matches none of the cases may be a grouped expression or a cast, so
        // both kinds of item are offered.
        val grandParent = (prevToken?.parent()?.parent() ?: return emptyList()).type as IElementType
        if (grandParent in getParametralDeclarationTypes()) return startParameterDeclaration(position)
        if (grandParent == CsNode.PARAMETER_DECLARATION) return startParameterDeclaration(position)
        if (grandParent == CsNode.METH_CALL_ROLE) return expressionItemCompletion(position)
        if (grandParent == CsNode.FOREACH_ELEMENT) return varDeclarationCompletion(position)
        if (grandParent == CsNode.FOR_ELEMENT) return varDeclarationCompletion(position)
        if (grandParent == CsNode.USING_ELEMENT) return varDeclarationCompletion(position)
        if (grandParent == CsNode.IF_ELSE_ELEMENT) return expressionItemCompletion(position)
        if (grandParent == CsNode.WHILE_ELEMENT) return expressionItemCompletion(position)
        if (grandParent == CsNode.SWITCH_STATEMENT_ELEMENT) return expressionItemCompletion(position)
        return inParenthExpressionOrExplicitCast(position)
    }
    // After `)`, a loop, using or if parent means the header has just closed and the body
    // statement starts here. Any other parent falls through to the later checks.
    if (prevTokenType == CSharpTokenType.RPARENTH) {
        val parent = position.parent() ?: return emptyList()
        if (parent.type == CsNode.FOREACH_ELEMENT) return startOfStatementAtEmptyKopsCompletion(position)
        if (parent.type == CsNode.FOR_ELEMENT) return startOfStatementAtEmptyKopsCompletion(position)
        if (parent.type == CsNode.USING_ELEMENT) return startOfStatementAtEmptyKopsCompletion(position)
        if (parent.type == CsNode.WHILE_ELEMENT) return startOfStatementAtEmptyKopsCompletion(position)
        if (parent.type == CsNode.DO_WHILE_ELEMENT) return startOfStatementAtEmptyKopsCompletion(position)
        if (parent.type == CsNode.IF_ELSE_ELEMENT) return startOfStatementAtEmptyKopsCompletion(position)
    }
    // A comma inside a method or parameter declaration starts another parameter. Commas elsewhere
    // fall through.
    if (prevTokenType == CSharpTokenType.COMMA) {
        val parentParent = position.parent()?.parent() ?: return emptyList()
        if (parentParent.type == CsNode.METHOD_DECLARATION) return startParameterDeclaration(position)
        if (parentParent.type == CsNode.PARAMETER_DECLARATION) return startParameterDeclaration(position)
    }
    // Inside a parameter declaration, out, ref and params must be followed by a type, so only
    // types are offered.
    if (prevTokenType == CSharpTokenType.OUT_KEYWORD || prevTokenType == CSharpTokenType.REF_KEYWORD || prevTokenType == CSharpTokenType.PARAMS_KEYWORD) {
        val parent = prevToken?.parent() ?: return emptyList()
        if (parent.type == CsNode.PARAMETER_DECLARATION) return allTypes(position)
    }
    if (prevTokenType == CSharpTokenType.ELSE_KEYWORD) return startOfStatementAtEmptyKopsCompletion(position)
    // A colon whose previous sibling is a case arm means the caret may start a statement in that
    // arm or begin another case or default label.
    if (prevTokenType == CSharpTokenType.COLON) {
        val prev = position.prevSibling() ?: return emptyList()
        if (prev.type == CsNode.CASE_ARM) return startOfArmCaseStatementCompletion(
            position
        ) + getCaseItem() + getDefaultItem()
    }

    val parent: SyntaxNode? = position.parent()
    val parentParent: SyntaxNode? = parent?.parent()
    val parentType = parent?.type as? IElementType

    // The node is being named, so no items are offered.
    if (parentType == CsNode.DECLARATION_ID_ROLE) return emptyList()
    // If no token precedes the enclosing element, the caret is at the very start of the file, so
    // file-level items are offered. The same holds when the element sits directly in the file.
    // Inside the block list of a class-like declaration, member items are offered instead.
    if (parentType == CsNode.GENERAL_KOPS_ELEMENT) {
        val prevParentToken = prevNonWhiteSpaceCsToken(parent)
        if (prevParentToken == null) return inTheFileCompletion(position)
        if (parentParent?.type == CsNode.FILE) return inTheFileCompletion(position)
        if (parentParent?.type == CsNode.BLOCK_LIST) {
            val parentParentParent = parentParent?.parent()?.type as? IElementType
            if (parentParentParent in getClassLikeDeclarationType()) return inTheTypeMemberCompletion(
                position
            )
        }
    }

    // start of statement
    val statement = getParentStatement(position) ?: position
    // Falls back to the position itself when getParentStatement finds no statement. The parent and
    // grandparent of that statement pick the context, for example a BLOCK_LIST under
    // SWITCH_STATEMENT_ELEMENT gives only the case and default items.
    val statementParent = statement.parent()
    val statementParentParent = statementParent?.parent()
    val statementParentType = statementParent?.type as? IElementType

    if (statementParentType == CsNode.FILE) return inTheFileCompletion(position)
    // Inside a parenthesised header, only a for header gets expression items. Every other header
    // gets none.
    if (statementParentType == CsNode.PARENT_LIST) {
        val statementParentParentType = statementParentParent?.type as? IElementType ?: return emptyList()
        if (statementParentParentType == CsNode.FOR_ELEMENT) return expressionItemCompletion(position)
        return emptyList()
    }
    if (statementParentType == CsNode.BLOCK_LIST) {
        val statementParentParentType = statementParentParent?.type as? IElementType ?: return emptyList()
        if (statementParentParentType == CsNode.SWITCH_STATEMENT_ELEMENT) return listOf(getCaseItem(), getDefaultItem())
        if (statementParentParentType == CsNode.ENUM_DECLARATION) return emptyList()
        // The is-check tests the class of the element type, not a single constant. Any
        // type-declaration node whose body is not caught by the enum check above gets member
        // completion.
        if (statementParentParentType is CsTypeDeclarationNode) return inTheTypeMemberCompletion(position)
        if (statementParentParentType in getParametralDeclarationTypes()) return startOfStatementCompletion(position)
        if (statementParentParentType == CsNode.DESTRUCTOR_DECLARATION) return startOfStatementCompletion(position)
        if (statementParentParentType is CsKopsNode) return startOfStatementCompletion(position)
        if (statementParentParentType == CsNode.NAMESPACE_BLOCK_DECLARATION) return inBlockNamespaceCompletion(position)
        if (statementParentParentType == CsNode.CASE_ARM) return startOfArmCaseStatementCompletion(position)
        return emptyList()
    }
    if (statementParentType == CsNode.NAMESPACE_FILE_SCOPE_DECLARATION) return inFileScopeNamespaceCompletion(
        position
    )
    // A type-usage position in a parametral declaration gets types plus void.
    if (statementParentType == CsNode.TYPE_USAGE_ROLE) {
        val statementParentParentType = statementParentParent?.type as? IElementType ?: return emptyList()
        if (statementParentParentType in getParametralDeclarationTypes()) return allTypes(position) + getVoidItem()
        return emptyList()
    }
    return emptyList()
}

/**
 * Used after an unexplained `(`, where either a parenthesised expression or a cast may follow.
 */
private fun inParenthExpressionOrExplicitCast(position: SyntaxNode): List<DummyCompletionItem> {
    return expressionItemCompletion(position) + allTypes(position)
}

/**
 * Starts a parameter: either a type or one of the out, ref or params modifiers.
 */
private fun startParameterDeclaration(position: SyntaxNode): List<DummyCompletionItem> {
    return allTypes(position) + getOutItem() + getRefItem() + getParamsItem()
}

private fun inBlockNamespaceCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return getTypeKeywordItems() + getModifierItems()
}

private fun inFileScopeNamespaceCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    // Offers declaration keywords and modifiers, types, expressions and the statement keywords
    // from getKopsItems.
    return getTypeKeywordItems() + getModifierItems() + allTypes(position) + expressionItemCompletion(
        position
    ) + getKopsItems()
}

/**
 * Unlike startOfStatementCompletion, this leaves out variable-declaration items. C# does not allow
 * a declaration as the sole embedded statement after `)` of if/while/for or after else.
 */
private fun startOfStatementAtEmptyKopsCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return getKopsItems() + getThisItem() + getReturnItem() + expressionItemCompletion(position)
}

/**
 * Statements in a case arm may also be break.
 */
private fun startOfArmCaseStatementCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return startOfStatementCompletion(position) + getBreakItem()
}

/**
 * Combines statement keywords, this, return, the start of a variable declaration and expressions.
 */
private fun startOfStatementCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return getKopsItems() + getThisItem() + getReturnItem() + varDeclarationCompletion(
        position
    ) + expressionItemCompletion(position)
}

private fun varDeclarationCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return allTypes(position) + getVarItem()
}

private fun inTheTypeMemberCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return getTypeKeywordItems() + getModifierItems() + allTypes(position) + getVoidItem()
}

/**
 * Returns an empty list whatever the position.
 */
private fun afterFqnCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return emptyList()
}

private fun afterNewCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return allTypes(position)
}

private fun allTypes(
    position: SyntaxNode
): List<DummyCompletionItem> {
    // Base types from getBaseTypeItems, followed by types from the imported namespaces.
    return getBaseTypeItems() + nonBaseTypes(position)
}

/**
 * Top-level code may declare types or members, add using directives, or start with an expression.
 */
private fun inTheFileCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return inTheTypeMemberCompletion(position) + getUsingItem() + expressionItemCompletion(position)
}

/**
 * findAncestorTypeDeclaration may return null, and collectMembers then returns an empty list.
 */
private fun afterThisCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    return collectMembers(findAncestorTypeDeclaration(position))
}

private fun expressionItemCompletion(position: SyntaxNode): List<DummyCompletionItem> {
    // Joins identifiers from the scope rules, static and enum names from imported namespaces, and
    // the fixed items from getBoolItems and getNewItem.
    return collectItems(CsScopedIdCompletionRules, position) + importSymbol(position) + getBoolItems() + getNewItem()
}

/**
 * Gives the names of the variables declared in a for, foreach or using header. A null result from
 * findVariableDefinitionsInKops gives an empty list, and definitions without an identifier are
 * skipped.
 */
internal fun fromKopsHeaderCompletion(kopsPosition: SyntaxNode): List<DummyCompletionItem> {
    return findVariableDefinitionsInKops(kopsPosition)
        ?.mapNotNull { findDeclarationIdentifier(it) }
        ?.map { DummyCompletionItem(it.text.toString()) }
        ?.toList() ?: emptyList()
}

/**
 * Imported namespaces missing from CsNameSpacesKnowledge.namespaces are dropped by mapNotNull.
 * TypeAndStatic entries pass both this filter and the one in importTypes, so they can appear twice
 * until the merge in getCsDummyCompletion.
 */
private fun importSymbol(position: SyntaxNode): List<DummyCompletionItem> {
    return getImportedNamespaces(position).mapNotNull { CsNameSpacesKnowledge.namespaces[it] }.flatten()
        .filter {
            it.type == CsNamespaceItemType.Static
                    || it.type == CsNamespaceItemType.TypeAndStatic
                    || it.type == CsNamespaceItemType.Enum
        }.map { DummyCompletionItem(it.name) }
}

/**
 * Keeps the entry kinds usable as types: classes, interfaces, structs, delegates, and types that
 * also have static members.
 */
private fun importTypes(position: SyntaxNode): List<DummyCompletionItem> {
    return getImportedNamespaces(position).mapNotNull { CsNameSpacesKnowledge.namespaces[it] }.flatten()
        .filter {
            it.type == CsNamespaceItemType.Type
                    || it.type == CsNamespaceItemType.InterfaceType
                    || it.type == CsNamespaceItemType.Struct
                    || it.type == CsNamespaceItemType.TypeAndStatic
                    || it.type == CsNamespaceItemType.Delegate
        }.map { DummyCompletionItem(it.name) }
}

/**
 * Reads the using directives from the first USING_LIST_ROLE node that findFirstChild finds under
 * the root. Directives without an identifier are skipped, and a missing root or list gives an
 * empty list.
 */
private fun getImportedNamespaces(position: SyntaxNode): List<String> {
    return root(position)
        ?.findFirstChild(CsNode.USING_LIST_ROLE)
        ?.children()
        ?.filter { it.type == CsNode.USING_DIRECTIVE }
        ?.mapNotNull { findDeclarationIdentifier(it)?.text?.toString() }
        ?.toList()
        ?: emptyList()
}

private fun nonBaseTypes(position: SyntaxNode): List<DummyCompletionItem> {
    return importTypes(position)
}

/**
 * Looks only at the direct children of the type's BLOCK_LIST, so members of nested types are not
 * included. A null type gives an empty sequence.
 */
private fun collectMembers(type: SyntaxNode?): List<DummyCompletionItem> {
    return (type?.findFirstChild(CsNode.BLOCK_LIST)?.children() ?: emptySequence())
        .filter { it.type is CsMemberDeclarationNode }
        .mapNotNull { findDeclarationIdentifier(it)?.let { DummyCompletionItem(it.text.toString()) } }
        .toList()
}

// Walks from the position up to the root and gathers the items of the first matching rule at each level
private fun collectItems(rules: CompletionRuleSet, position: SyntaxNode): List<DummyCompletionItem> {
    // The walk starts at the position itself, so a rule can match the caret node too. Providers
    // are stored from the innermost level outward, so inner-scope names come first in the result.
    // Rules are tried in the order they are declared, and getCompletionProvider may return null,
    // in which case that level adds nothing.
    var scope: SyntaxNode? = position
    val providers = mutableListOf<DummyCompletionProvider>()
    while (scope != null) {
        val current: SyntaxNode = scope
        val parent = current.parent()
        val grandParent = parent?.parent()
        val rule = rules.rules.firstOrNull { r -> r.fits(grandParent, parent, current) }
        if (rule != null) {
            println("RULE '${rule.name}' at ${current.type}")
            val completionProvider = rule.getCompletionProvider(position, current)
            if (completionProvider != null) {
                println("   provider: [${completionProvider.allItems.joinToString(", ") { it.item }} ] ")
                providers.add(completionProvider)
            }
        }
        scope = parent
    }
    return providers.flatMap { it.allItems }
}

/**
 * Each rule pairs a pattern of node types, given to scope, with a completion block that adds
 * identifiers. The order of the rules matters, since collectItems takes the first one that fits at
 * each level.
 */
private val CsScopedIdCompletionRules: CompletionRuleSet = dummyCompletionRules {
    rule("member inside type") {
        scope(
            listOf(
                CsNode.CLASS_DECLARATION,
                CsNode.INTERFACE_DECLARATION,
                CsNode.CLASSRECORD_DECLARATION,
                CsNode.STRUCTRECORD_DECLARATION,
                CsNode.STRUCT_DECLARATION
            ), listOf(CsNode.BLOCK_LIST)
        )

        completion {
            // Adds every member of the body, including those declared after the caret, because all
            // children of the scope are scanned.
            scope.children().filter { it.type is CsMemberDeclarationNode }.forEach {
                val declarationId = findDeclarationIdentifier(it)
                add(declarationId)
            }
        }
    }
    rule("in the kops ") {
        scope(
            listOf(
                CsNode.USING_ELEMENT,
                CsNode.FOR_ELEMENT,
                CsNode.FOREACH_ELEMENT,
                listOf(
                    TokenType.WHITE_SPACE,
                    CSharpTokenType.NEW_LINE
                )
            )
        )
        completion {
            // Offers the variables declared in the header of the using, for or foreach statement
            // being typed in.
            fromKopsHeaderCompletion(scope).forEach { add(it) }
        }
    }
    rule("kops header") {
        scope(
            listOf(
                CsNode.USING_ELEMENT,
                CsNode.FOR_ELEMENT,
                CsNode.FOREACH_ELEMENT,
                CsNode.WHILE_ELEMENT,
                CsNode.SWITCH_STATEMENT_ELEMENT
            ),
            listOf(CsNode.PARENT_LIST),
            null
        )
        completion {
            // The header's variables are read from the parent of the scope node. When there is no
            // parent, nothing is added.
            scope.parent()?.let {
                fromKopsHeaderCompletion(it).forEach { add(it) }
            }
        }
    }
    rule("method declaration") {
        scope(
            listOf(
                CsNode.METHOD_DECLARATION,
                CsNode.OPERATOR_DECLARATION
            )
        )
        completion {

            // The method's own name is offered as well as its parameters, so it can be referred to
            // within its own body.
            val id = findDeclarationIdentifier(scope)
            add(id)

            // A null from getArgumentDeclarations is treated as having no parameters. For each
            // parameter, the DECLARATION_ID_ROLE child holds its name.
            val argumentDeclarations = scope.getArgumentDeclarations() ?: emptyList()
            argumentDeclarations.forEach { argument ->
                val argumentId = argument.findFirstChild { it.type == CsNode.DECLARATION_ID_ROLE }
                add(argumentId)
            }
        }
    }

    rule("inside method body scope") {
        scope(
            listOf(
                CsNode.CTOR_DECLARATION,
                CsNode.METHOD_DECLARATION,
                CsNode.OPERATOR_DECLARATION
            ),
            listOf(CsNode.BLOCK_LIST)
        )

        completion {
            // Unlike the member rule, this adds only the declarations that come before the caret,
            // through inBodyCompletion.
            inBodyCompletion(this)
        }
    }

    rule("global scope") {
        scope(listOf(CsNode.FILE))
        completion { inBodyCompletion(this) }
    }
}

/**
 * Takes the completion position and the matched scope from the rule context.
 */
internal fun inBodyCompletion(ruleContext: DummyCompletionRuleContext) {
    inBodyCompletion(ruleContext, ruleContext.completionPosition, ruleContext.scope)
}

private fun inBodyCompletion(
    ruleContext: DummyCompletionRuleContext,
    position: SyntaxNode,
    scope: SyntaxNode
) {
    // Stops before the scope node, so the scope's own earlier siblings are not collected. If the
    // scope is not an ancestor of the position, the walk goes on up to the root.
    var node: SyntaxNode? = position
    while (node != null && node != scope) {
        inBodyCompletion(ruleContext, node)
        node = node.parent()
    }
}

private fun inBodyCompletion(
    ruleContext: DummyCompletionRuleContext,
    position: SyntaxNode
) {
    // The loop moves to the previous sibling before adding anything, so the enclosing statement
    // itself is never added. For example, with A; B; then C containing the caret, B's id is added
    // and then A's. Run at each ancestor level, this also makes outer declarations that come
    // before the enclosing block visible.
    var statement: SyntaxNode? = getParentStatement(position) ?: position
    while (statement != null) {
        statement = statement.prevNonWhiteSpaceSibling()
        if (statement != null) ruleContext.add(statement.findDeclarationId())
    }
}
