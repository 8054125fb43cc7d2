/*
 * Resolves a C# identifier to the node that declares it, using only the syntax tree. getDefinition
 * asks getSymbolType to classify the identifier by its parent role: a type, a declaration name, a
 * method call with the literal kinds of its arguments, or a variable. getFqnSymbol may then rewrap
 * that symbol as ThisFqn, NewFqn or IdFqn, whose qualifier is resolved to a type declaration and
 * whose child is looked up inside it. Other symbols are searched first among preceding sibling
 * statements, then in each enclosing node via findDefinitionInScope. Method overloads are ranked
 * as Exact, Candidate or NotPrecise by comparing literal arguments with predefined parameter
 * types; the functions keep no state between calls.
 */
package fleet.plugins.dotnet.frontend.features.dummyNavigation

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType
import fleet.plugins.dotnet.frontend.features.psi.findAncestorTypeDeclaration
import fleet.plugins.dotnet.frontend.features.psi.findDeclarationIdentifier
import fleet.plugins.dotnet.frontend.features.psi.findVariableDefinitionsInKops
import fleet.plugins.dotnet.frontend.features.psi.getArgumentDeclarations
import fleet.plugins.dotnet.frontend.features.psi.getDeclarationTypeOfVariableOrNull
import fleet.plugins.dotnet.frontend.features.psi.getParentStatement
import fleet.plugins.dotnet.frontend.features.psi.getPredefinedTypes
import fleet.plugins.dotnet.frontend.features.psi.nextNonWhiteSpaceSibling
import fleet.plugins.dotnet.frontend.features.psi.prevNonWhiteSpaceSibling
import fleet.plugins.dotnet.frontend.features.psi.parser.CsNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsStringLiteralExpressionNode
import fleet.plugins.dotnet.frontend.features.psi.parser.CsTypeDeclarationNode

/**
 * Unknown symbols stop at once with nothingFound. Every other kind not listed here, such as plain
 * types, variables, method calls and declaration names, goes to findDefinitionInBody, which
 * searches outward from the identifier itself.
 */
fun getDefinition(symbolNode: SyntaxNode): GoToDefinitionResult {
    return when (val symbol = getSymbolType(symbolNode)) {
        is Symbol.Unknown -> GoToDefinitionResult.nothingFound
        is Symbol.ThisFqn -> findThisFqnDefinition(symbolNode, symbol)
        is Symbol.NewFqn -> findNewFqnDefinition(symbolNode, symbol)
        is Symbol.IdFqn -> findFqnDefinition(symbolNode, symbol)
        else -> findDefinitionInBody(symbolNode, symbol)
    }
}

/**
 * For a this-qualified member, only the nearest enclosing type declaration is searched, with no
 * walk into parent scopes, so a member of an outer type is not found this way.
 */
private fun findThisFqnDefinition(symbolNode: SyntaxNode, symbol: Symbol.ThisFqn): GoToDefinitionResult {
    val node = symbolNode.findAncestorTypeDeclaration() ?: return GoToDefinitionResult.nothingFound
    return findDefinitionInScope(node, symbol.child)
}

/**
 * Tries the name as a type declared in this scope or an enclosing one. If there is no exact hit,
 * it takes the name as a variable, reads that variable's declared type text, and looks that text
 * up as a type.
 */
private fun findTypeDeclaration(scope: SyntaxNode, typeName: String): SyntaxNode? {
    val typeWrapped = Symbol.Type(typeName)
    val type = findDefinitionInScopeAndParentScopes(scope, typeWrapped)
    // Only an Exact hit counts here; a candidate-only result falls through to the variable
    // interpretation below.
    val typeDef = type.definitions.firstOrNull { it.fit == FoundDefinitionFit.Exact }?.id

    // The hit is the name identifier, so climbing to the enclosing type declaration gives the node
    // whose body the qualified child is searched in.
    val directTypeDef = typeDef?.findAncestorTypeDeclaration()
    if (directTypeDef != null) {
        return directTypeDef
    }

    // It's a variable member
    val variableWrapped = Symbol.Variable(typeName)
    val variableDefinitions = findDefinitionInScopeAndParentScopes(scope, variableWrapped)
    val definition = variableDefinitions.definitions.firstOrNull { it.fit == FoundDefinitionFit.Exact }?.id ?: return null
    // Resolve the variable's declared type and look it up as a type only: a field named like its
    // type would otherwise lead back here with the same name.
    val variableType = definition.getDeclarationTypeOfVariableOrNull()?.text?.toString() ?: return null
    return findDefinitionInScopeAndParentScopes(scope, Symbol.Type(variableType)).definitions
        .firstOrNull { it.fit == FoundDefinitionFit.Exact }?.id?.findAncestorTypeDeclaration()
}

/**
 * Resolves the qualifier to a type declaration, then searches the child symbol in it. For a chain
 * such as a.b.c, a is resolved from the current scope, b is resolved starting at a's declaration
 * and moving outward, and c is finally looked up in b's declaration by the recursion below.
 */
private fun findFqnDefinition(scope: SyntaxNode, symbol: Symbol.FqnSymbol, typeName: String): GoToDefinitionResult {
    val typeDef = findTypeDeclaration(scope, typeName) ?: return GoToDefinitionResult.nothingFound
    val child = symbol.child
    if (child is Symbol.IdFqn) {
        return findFqnDefinition(typeDef, child)
    }
    return findDefinitionInScope(typeDef, child)
}

private fun findNewFqnDefinition(scope: SyntaxNode, symbol: Symbol.NewFqn): GoToDefinitionResult {
    // With a new-expression qualifier, the qualifier's name is the id of the constructed type.
    return findFqnDefinition(scope, symbol, symbol.type.id)
}

private fun findFqnDefinition(scope: SyntaxNode, symbol: Symbol.IdFqn): GoToDefinitionResult {
    return findFqnDefinition(scope, symbol, symbol.id)
}

private fun findDefinitionInBody(scope: SyntaxNode, symbol: Symbol): GoToDefinitionResult {
    if (symbol is Symbol.Declaration) {
        // A declaration name is its own definition, so no search is needed.
        return GoToDefinitionResult.ExactDefinition(scope)
    }

    // Siblings are compared at statement level; if the identifier has no enclosing statement, the
    // identifier node itself serves as the start.
    val statement = scope.getParentStatement() ?: scope

    val siblingDeclaration = findSiblingDeclaration(statement, symbol)
    if (siblingDeclaration != null) {
        return GoToDefinitionResult.ExactDefinition(siblingDeclaration)
    }

    // Searching starts at the statement's parent. A BLOCK_LIST yields nothing for variables,
    // because block-local declarations were already covered by the sibling walk.
    return findDefinitionInScopeAndParentScopes(statement.parent(), symbol)
}

/**
 * Walks from the given node up to the root, including the node itself, and returns the first
 * result that is not nothingFound. An inner scope therefore shadows any outer one. A null scope
 * returns nothingFound at once.
 */
private fun findDefinitionInScopeAndParentScopes(scope: SyntaxNode?, symbol: Symbol): GoToDefinitionResult {
    var parent = scope
    while (parent != null) {
        val declarationInParent = findDefinitionInScope(parent, symbol)
        if (declarationInParent != GoToDefinitionResult.nothingFound) {
            return declarationInParent
        }
        parent = parent.parent()
    }
    return GoToDefinitionResult.nothingFound
}

private fun findSiblingDeclaration(statement: SyntaxNode, symbol: Symbol): SyntaxNode? {
    var sibling = statement
    while (true) {
        // Only earlier statements are checked, so a variable declared after its use is not
        // matched. The loop ends with null once no previous sibling remains.
        sibling = sibling.prevNonWhiteSpaceSibling() ?: return null
        // Only variables are ever matched here; for any other symbol, every sibling yields null.
        val def = when (symbol) {
            is Symbol.Variable -> when (sibling.type) {
                CsNode.VARIABLE_DEFINITION_STATEMENT,
                CsNode.CONST_DECLARATION,
                CsNode.CONST_DEFINITION_STATEMENT -> sibling.findDeclarationIdentifier(symbol.id)
                else -> null
            }
            else -> null
        }
        if (def != null) {
            return def
        }
    }
}

/**
 * Looks only at the direct contents of one scope node, chosen by its node type; nested scopes are
 * reached by the callers' ancestor walk, not here.
 */
private fun findDefinitionInScope(scope: SyntaxNode, symbol: Symbol): GoToDefinitionResult = when (symbol) {
    is Symbol.Method -> {
        when (scope.type) {
            is CsTypeDeclarationNode -> {
                // If the type has no BLOCK_LIST, findFirstChild gives null, and
                // findMethodDefinition then returns nothingFound.
                val classBody = scope.findFirstChild(CsNode.BLOCK_LIST)
                findMethodDefinition(classBody, symbol)
            }

            CsNode.FILE -> {
                findMethodDefinition(scope, symbol)
            }

            else -> GoToDefinitionResult.nothingFound
        }
    }

    is Symbol.Type -> {
        when (scope.type) {
            CsNode.NAMESPACE_BLOCK_DECLARATION -> {
                val namespaceBody = scope.findFirstChild(CsNode.BLOCK_LIST)
                findTypeDefinition(namespaceBody, symbol.id)
            }

            // Files and file-scoped namespaces hold their type declarations as direct children, so
            // no body lookup is needed.
            CsNode.FILE, CsNode.NAMESPACE_FILE_SCOPE_DECLARATION -> findTypeDefinition(scope, symbol.id)

            else -> GoToDefinitionResult.nothingFound
        }
    }

    is Symbol.Variable -> {
        when (scope.type) {
            // Block-local variables are found through preceding sibling statements.
            CsNode.BLOCK_LIST -> GoToDefinitionResult.nothingFound

            CsNode.USING_ELEMENT, CsNode.FOREACH_ELEMENT, CsNode.FOR_ELEMENT -> {
                // using, foreach and for headers declare their variables inside the element
                // itself; the first declaration whose identifier matches wins.
                scope.findVariableDefinitionsInKops()?.firstNotNullOfOrNull {
                    it.findDeclarationIdentifier(symbol.id)
                }?.let { GoToDefinitionResult.ExactDefinition(it) } ?: GoToDefinitionResult.nothingFound
            }

            CsNode.CTOR_DECLARATION,
            CsNode.DESTRUCTOR_DECLARATION,
            CsNode.OPERATOR_DECLARATION,
            CsNode.METHOD_DECLARATION -> {
                // Parameters are read from the parenthesized list; without one, nothing is found.
                val parametersParenthesis = scope.children().firstOrNull { it.type == CsNode.PARENT_LIST }
                    ?: return GoToDefinitionResult.nothingFound
                // Parameters are checked in declaration order, and the first with the matching
                // name is returned.
                parametersParenthesis.children().filter { it.type == CsNode.PARAMETER_DECLARATION }.forEach {
                    val foundDeclaration = it.findDeclarationIdentifier(symbol.id)
                    if (foundDeclaration != null) {
                        return GoToDefinitionResult.ExactDefinition(foundDeclaration)
                    }
                }
                GoToDefinitionResult.nothingFound
            }

            is CsTypeDeclarationNode -> {
                // Members of a type are searched only in its body's direct children; base types
                // are not consulted.
                val classBody = scope.children().firstOrNull { it.type == CsNode.BLOCK_LIST }
                    ?: return GoToDefinitionResult.nothingFound
                classBody.children().forEach {
                    val id = when (it.type) {
                        CsNode.ENUM_MEMBER_DECLARATION -> it.findDeclarationIdentifier(symbol.id)
                        CsNode.FIELD_DECLARATION,
                        CsNode.PROPERTY_DECLARATION,
                        CsNode.EVENT_DECLARATION,
                        CsNode.CONST_DECLARATION,
                        CsNode.CONST_DEFINITION_STATEMENT -> it.findDeclarationIdentifier(symbol.id)

                        // A declaration such as int a, b; holds several FIELD_DECLARATION
                        // children, so each of them is checked by name.
                        CsNode.MULTIPLE_FIELDS_DECLARATION ->
                            it.children()
                                .filter { child -> child.type == CsNode.FIELD_DECLARATION }
                                .firstNotNullOfOrNull { def -> def.findDeclarationIdentifier(symbol.id) }

                        else -> null
                    }
                    if (id != null) {
                        return GoToDefinitionResult.ExactDefinition(id)
                    }
                }
                GoToDefinitionResult.nothingFound
            }

            CsNode.FILE -> {
                // Top-level statements in a file can declare variables and constants, so the
                // file's direct children are checked for them.
                scope.children().forEach { child ->
                    when (child.type) {
                        CsNode.VARIABLE_DEFINITION_STATEMENT,
                        CsNode.CONST_DECLARATION,
                        CsNode.CONST_DEFINITION_STATEMENT -> {
                            val id = child.findDeclarationIdentifier(symbol.id)
                            if (id != null) return GoToDefinitionResult.ExactDefinition(id)
                        }
                    }
                }
                GoToDefinitionResult.nothingFound
            }

            else -> GoToDefinitionResult.nothingFound
        }
    }

    else -> GoToDefinitionResult.nothingFound
}

/**
 * calculateTypeFit yields either null or an Exact fit. The first direct child type declaration
 * with a matching name is therefore returned at once; if none matches, the candidate list comes
 * back empty.
 */
private fun findTypeDefinition(scope: SyntaxNode?, name: String): GoToDefinitionResult {
    fun calculateTypeFit(typeDefinition: SyntaxNode): FoundDefinition? {
        val identifier = typeDefinition.findDeclarationIdentifier(name) ?: return null
        return FoundDefinition(identifier, FoundDefinitionFit.Exact)
    }

    // A null scope arises when a namespace has no BLOCK_LIST child.
    if (scope == null) {
        return GoToDefinitionResult.nothingFound
    }

    val fits = mutableListOf<FoundDefinition>()

    scope.children().filter { it.type is CsTypeDeclarationNode }.forEach {
        val typeFit = calculateTypeFit(it) ?: return@forEach
        if (typeFit.fit == FoundDefinitionFit.Exact) {
            return GoToDefinitionResult.ExactDefinition(typeFit.id)
        }
        fits.add(typeFit)
    }

    return GoToDefinitionResult.CandidateDefinitionList(fits, true)
}

/**
 * Ranks the direct METHOD_DECLARATION children of the scope against the call site. The first Exact
 * match wins at once; Candidate and NotPrecise matches are collected into the candidate list
 * instead.
 */
private fun findMethodDefinition(scope: SyntaxNode?, method: Symbol.Method): GoToDefinitionResult {
    fun calculateMethodFit(methodDefinition: SyntaxNode, method: Symbol.Method): FoundDefinition? {
        // A name mismatch or a missing parameter list discards the method entirely rather than
        // giving it a low fit.
        val identifier = methodDefinition.findDeclarationIdentifier(method.id) ?: return null
        val argumentDeclarations = methodDefinition.getArgumentDeclarations()

        // Only methods with the same number of arguments as the call site are considered.
        if (argumentDeclarations == null || argumentDeclarations.size != method.argumentsCount) {
            return null
        }

        // Compares one call-site argument with one parameter. The comparison is only as fine as
        // the literal kinds that getCallSiteArgument can detect.
        fun getArgumentFit(callSiteArg: MethodArgumentInfo, definitionArg: SyntaxNode): FoundDefinitionFit {
            if (callSiteArg.type == CallSiteMethodArgumentTypeInfo.Unknown) {
                // We can't do anything about this.
                return FoundDefinitionFit.Candidate
            }
            // The parameter's declared type is taken from the first child of its type-usage node.
            // Without one, the argument cannot be judged and counts as Candidate.
            val declarationSiteType = definitionArg
                .findFirstChild(CsNode.TYPE_USAGE_ROLE)?.firstChild() ?: return FoundDefinitionFit.Candidate

            // Only predefined keyword types are compared. Since object can hold any value, both
            // object and user-defined types give Candidate.
            if (!getPredefinedTypes().contains(declarationSiteType.type as? IElementType) ||
                declarationSiteType.type == CSharpTokenType.OBJECT_KEYWORD
            ) {
                // This means that we are not sure about the type of the expression argument even a bit.
                return FoundDefinitionFit.Candidate
            }

            return when (callSiteArg.type) {
                // An integer literal fits every numeric keyword, but only as Candidate, because
                // any of them could accept it. For example, Foo(1) against Foo(string s) gives
                // NotPrecise.
                CallSiteMethodArgumentTypeInfo.IntNumber -> when (declarationSiteType.type) {
                    CSharpTokenType.DECIMAL_KEYWORD,
                    CSharpTokenType.DOUBLE_KEYWORD,
                    CSharpTokenType.FLOAT_KEYWORD,
                    CSharpTokenType.SBYTE_KEYWORD,
                    CSharpTokenType.BYTE_KEYWORD,
                    CSharpTokenType.SHORT_KEYWORD,
                    CSharpTokenType.USHORT_KEYWORD,
                    CSharpTokenType.LONG_KEYWORD,
                    CSharpTokenType.ULONG_KEYWORD,
                    CSharpTokenType.INT_KEYWORD,
                    CSharpTokenType.UINT_KEYWORD -> {
                        // Can have a breaking conversion, but this is likely. Value ranges are not checked.
                        FoundDefinitionFit.Candidate
                    }

                    else -> FoundDefinitionFit.NotPrecise
                }

                CallSiteMethodArgumentTypeInfo.FloatNumber -> when (declarationSiteType.type) {
                    // A float literal matches double or float exactly; any other predefined type,
                    // decimal included, gives NotPrecise.
                    CSharpTokenType.DOUBLE_KEYWORD,
                    CSharpTokenType.FLOAT_KEYWORD -> FoundDefinitionFit.Exact

                    else -> FoundDefinitionFit.NotPrecise
                }

                CallSiteMethodArgumentTypeInfo.Boolean -> if (declarationSiteType.type == CSharpTokenType.BOOL_KEYWORD) {
                    FoundDefinitionFit.Exact
                } else {
                    FoundDefinitionFit.NotPrecise
                }

                CallSiteMethodArgumentTypeInfo.String -> if (declarationSiteType.type == CSharpTokenType.STRING_KEYWORD) {
                    FoundDefinitionFit.Exact
                } else {
                    FoundDefinitionFit.NotPrecise
                }

                CallSiteMethodArgumentTypeInfo.Char -> if (declarationSiteType.type == CSharpTokenType.CHAR_KEYWORD) {
                    FoundDefinitionFit.Exact
                } else {
                    FoundDefinitionFit.NotPrecise
                }

                else -> FoundDefinitionFit.Candidate
            }
        }

        // The fit starts at Exact. A Candidate argument keeps the whole method at Candidate, and a
        // single NotPrecise argument ends the check at once. For example, the call (1, "a")
        // against (int, string) gives Candidate, then Exact, so the result is Candidate. Against
        // (int, int), the second argument makes the result NotPrecise.
        var fit: FoundDefinitionFit = FoundDefinitionFit.Exact

        // The size check above ensures that argumentDeclarations has an entry for every index up
        // to argumentsCount.
        for (i in 0 until method.argumentsCount) {
            fit = when (getArgumentFit(method.arguments[i], argumentDeclarations[i])) {
                FoundDefinitionFit.Exact -> if (fit != FoundDefinitionFit.Candidate) FoundDefinitionFit.Exact else fit
                FoundDefinitionFit.Candidate -> FoundDefinitionFit.Candidate
                FoundDefinitionFit.NotPrecise -> {
                    // we can break here.
                    return FoundDefinition(identifier, FoundDefinitionFit.NotPrecise)
                }
            }
        }

        return FoundDefinition(identifier, fit)
    }

    if (scope == null) {
        return GoToDefinitionResult.nothingFound
    }

    val fits = mutableListOf<FoundDefinition>()

    scope.children().filter { it.type == CsNode.METHOD_DECLARATION }.forEach {
        val methodFit = calculateMethodFit(it, method) ?: return@forEach
        if (methodFit.fit == FoundDefinitionFit.Exact) {
            return GoToDefinitionResult.ExactDefinition(methodFit.id)
        }
        fits.add(methodFit)
    }

    return GoToDefinitionResult.CandidateDefinitionList(fits, true)
}

/**
 * Classifies the identifier by the role of its parent node. A node that is not an identifier gives
 * Unknown with an empty id, and an identifier without a parent gives Unknown with its text.
 */
fun getSymbolType(symbolNode: SyntaxNode): Symbol {
    if (symbolNode.type != CSharpTokenType.IDENTIFIER) {
        return Symbol.Unknown("")
    }
    val id = symbolNode.text.toString()
    val parent = symbolNode.parent() ?: return Symbol.Unknown(id)

    val symbol = when (parent.type) {
        CsNode.TYPE_USAGE_ROLE -> Symbol.Type(id)
        CsNode.DECLARATION_ID_ROLE -> Symbol.Declaration(id)
        CsNode.METH_CALL_ROLE -> {
            // A call needs a parenthesized list right after the name. Without it, for example a
            // bare method group such as Foo, the symbol is Unknown.
            val arguments = symbolNode.nextNonWhiteSpaceSibling()

            if (arguments == null || arguments.type != CsNode.PARENT_LIST) {
                return Symbol.Unknown(id)
            }

            val argumentList = getCallSiteArgumentDescriptions(arguments)
            Symbol.Method(id, argumentList)
        }

        CsNode.LINE_STATEMENT,
        CsNode.PARENT_LIST,
        CsNode.BRACKET_LIST,
        CsNode.LAMBDA_EXPRESSION,
        -> {
            // In statement, parenthesis, bracket or lambda context, only identifiers that
            // isSymbolInExpression accepts are treated as variables.
            if (isSymbolInExpression(symbolNode)) {
                // The identifier is used inside an expression, so it is treated as a variable.
                Symbol.Variable(id)
            } else {
                // Other cases are either covered, or not handled.
                Symbol.Unknown(id)
            }
        }

        CsNode.FIELD_USAGE_ROLE -> Symbol.Variable(id)

        else -> Symbol.Unknown(id)
    }

    // Every symbol that reaches this point passes through getFqnSymbol, which may wrap it with its
    // qualifier.
    return getFqnSymbol(symbolNode, symbol)
}

/**
 * Walks the argument list token by token, recording one entry per comma-separated argument. For
 * example, (1, x + 2, "s") gives IntNumber, Unknown and String. An empty () yields an empty list.
 */
private fun getCallSiteArgumentDescriptions(arguments: SyntaxNode): List<MethodArgumentInfo> {
    val argumentList = mutableListOf<MethodArgumentInfo>()

    var argumentCursor: SyntaxNode? = arguments.firstChild()

    // The walk stops at the closing parenthesis or when siblings run out. The opening parenthesis
    // is skipped.
    while (argumentCursor != null && argumentCursor.type != CSharpTokenType.RPARENTH) {
        if (argumentCursor.type == CSharpTokenType.LPARENTH) {
            argumentCursor = argumentCursor.nextNonWhiteSpaceSibling()
            continue
        }

        val argType = getCallSiteArgument(argumentCursor)

        // Only the literal kind is recorded; the second field is always null here.
        argumentList.add(MethodArgumentInfo(argType, null))

        // Skip the rest of the argument up to the next ',' or ')'.
        while (argumentCursor != null && argumentCursor.type != CSharpTokenType.COMMA && argumentCursor.type != CSharpTokenType.RPARENTH) {
            argumentCursor = argumentCursor.nextNonWhiteSpaceSibling()
        }

        // Steps past the comma to the next argument. If the inner loop stopped at ')', this moves
        // beyond it, normally to null, which ends the walk.
        argumentCursor = argumentCursor?.nextNonWhiteSpaceSibling()
    }
    return argumentList
}

/**
 * Maps a single-token argument to its literal kind. For example, a character literal gives Char,
 * and true or false give Boolean.
 */
private fun getCallSiteArgument(argumentCursor: SyntaxNode): CallSiteMethodArgumentTypeInfo {
    val type = argumentCursor.type as? IElementType
    val argType = when {
        type == CSharpTokenType.CHARACTER_LITERAL -> CallSiteMethodArgumentTypeInfo.Char

        type == CsNode.STRING_EXPRESSION ||
        type is CsStringLiteralExpressionNode ||
        CSharpTokenType.STRINGS.contains(type) -> CallSiteMethodArgumentTypeInfo.String

        type == CSharpTokenType.TRUE_KEYWORD ||
        type == CSharpTokenType.FALSE_KEYWORD -> CallSiteMethodArgumentTypeInfo.Boolean

        type == CSharpTokenType.INTEGER_LITERAL -> CallSiteMethodArgumentTypeInfo.IntNumber

        type == CSharpTokenType.FLOAT_LITERAL -> CallSiteMethodArgumentTypeInfo.FloatNumber

        else -> CallSiteMethodArgumentTypeInfo.Unknown
    }

    val nextChild = argumentCursor.nextSibling()
    // The kind is kept only when the literal is the entire argument. In (1 + 2), the literal 1 is
    // followed by more tokens, so the argument is Unknown.
    return if (
        nextChild?.type == CSharpTokenType.COMMA ||
        nextChild?.type == CSharpTokenType.RPARENTH ||
        nextChild == null
    ) {
        argType
    } else {
        CallSiteMethodArgumentTypeInfo.Unknown
    }
}

/**
 * Decides whether an identifier in statement-like context is read as a value. The answer is yes
 * when it has no previous sibling, or follows an operator, '(', '[', return or '.', or stands two
 * tokens after this. Otherwise the answer is no, as for the x in int x.
 */
private fun isSymbolInExpression(symbol: SyntaxNode): Boolean {
    val prev = symbol.prevNonWhiteSpaceSibling()

    if (prev != null) {
        val prevType = prev.type ?: return true

        if (CSharpTokenType.OPERATORS.contains(prevType as IElementType)) {
            return true
        }

        if (prevType == CSharpTokenType.LPARENTH ||
            prevType == CSharpTokenType.LBRACKET ||
            prevType == CSharpTokenType.RETURN_KEYWORD
        ) {
            return true
        }

        // For this.x, the previous token is DOT, so x counts as an expression. For int x, the
        // previous token is a keyword that is not DOT and is not preceded by this, so the result
        // is false.
        if (prevType != CSharpTokenType.DOT &&
            prev?.prevNonWhiteSpaceSibling()?.type != CSharpTokenType.THIS_KEYWORD
        ) {
            return false
        }

        return true
    }
    return true
}
