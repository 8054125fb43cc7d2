package fleet.plugins.dotnet.frontend.features.psi.parser

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.plugins.dotnet.frontend.features.psi.getPredefinedTypes
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType as T

/**
 * Parses C# source into a syntax tree whose root is a [CsNode.FILE]. The tree holds declarations and statements
 * down to what completion and navigation read: names, types, parameters, statement heads, calls and member uses;
 * expressions are otherwise flat. Whitespace and comments are leaves of the node being built when they come, so
 * those before a statement belong to the enclosing block, while those after a kops head belong to the kops.
 * Text that does not parse still yields a tree that covers it all.
 */
fun parseCSharp(text: CharSequence): SyntaxNode = CsParser(text).parse()

// where an item stands: at file or namespace level, in a type's body, or in a body of statements
private enum class Ctx { FILE, TYPE, BODY }

private val modifiers = setOf(
  T.PUBLIC_KEYWORD, T.PRIVATE_KEYWORD, T.PROTECTED_KEYWORD, T.INTERNAL_KEYWORD, T.STATIC_KEYWORD, T.ABSTRACT_KEYWORD,
  T.SEALED_KEYWORD, T.VIRTUAL_KEYWORD, T.OVERRIDE_KEYWORD, T.READONLY_KEYWORD, T.CONST_KEYWORD, T.EXTERN_KEYWORD,
  T.UNSAFE_KEYWORD, T.VOLATILE_KEYWORD, T.EVENT_KEYWORD, T.IMPLICIT_KEYWORD, T.EXPLICIT_KEYWORD, T.REF_KEYWORD,
)
private val contextualModifiers = setOf("partial", "async", "required", "file", "scoped")
private val parameterModifiers = setOf(T.THIS_KEYWORD, T.REF_KEYWORD, T.OUT_KEYWORD, T.IN_KEYWORD, T.PARAMS_KEYWORD, T.READONLY_KEYWORD)
private val typeKeywords = setOf(T.CLASS_KEYWORD, T.STRUCT_KEYWORD, T.INTERFACE_KEYWORD, T.ENUM_KEYWORD, T.DELEGATE_KEYWORD)
// words that start an expression, never a type
private val notTypeWords = setOf("await", "yield", "nameof")
private val afterMemberType = setOf(T.IDENTIFIER, T.THIS_KEYWORD, T.OPERATOR_KEYWORD)
private val operandEnds = setOf(
  T.IDENTIFIER, T.INTEGER_LITERAL, T.FLOAT_LITERAL, T.CHARACTER_LITERAL, T.STRING_LITERAL, T.RPARENTH, T.RBRACKET,
  T.THIS_KEYWORD, T.BASE_KEYWORD, T.TRUE_KEYWORD, T.FALSE_KEYWORD, T.NULL_KEYWORD,
)
// keywords that go on after an operand
private val infixKeywords = setOf(T.IS_KEYWORD, T.AS_KEYWORD, T.IN_KEYWORD, T.SWITCH_KEYWORD)
private val kopsNodes = mapOf(
  T.IF_KEYWORD to CsNode.IF_ELSE_ELEMENT, T.FOR_KEYWORD to CsNode.FOR_ELEMENT, T.FOREACH_KEYWORD to CsNode.FOREACH_ELEMENT,
  T.USING_KEYWORD to CsNode.USING_ELEMENT, T.WHILE_KEYWORD to CsNode.WHILE_ELEMENT, T.DO_KEYWORD to CsNode.DO_WHILE_ELEMENT,
  T.SWITCH_KEYWORD to CsNode.SWITCH_STATEMENT_ELEMENT,
)
// kopses whose head may declare variables
private val declaringKops = setOf(T.FOR_KEYWORD, T.FOREACH_KEYWORD, T.USING_KEYWORD, T.FIXED_KEYWORD)

private class CsParser(private val text: CharSequence) {
  private class Container(val type: IElementType) {
    val children = ArrayList<SyntaxNode>()
  }

  private val lexemes = lexCSharp(text)
  private val stack = ArrayList<Container>()
  private var pos = 0
  // the last significant token placed
  private var last: CsLexeme? = null

  fun parse(): SyntaxNode {
    stack.add(Container(CsNode.FILE))
    if (isUsingDirective()) {
      open(CsNode.USING_LIST_ROLE)
      while (isUsingDirective()) usingDirective()
      close()
    }
    items(Ctx.FILE)
    flush()
    return SyntaxNode(CsNode.FILE, 0, text.length.toLong(), text, stack.single().children)
  }

  // the index of the k-th significant token from the current one
  private fun sig(k: Int): Int {
    var i = pos
    var n = k
    while (true) {
      while (i < lexemes.size && lexemes[i].type in T.TRIVIA) i++
      if (n-- == 0 || i >= lexemes.size) return i
      i++
    }
  }

  private fun at(k: Int = 0): IElementType? = lexemes.getOrNull(sig(k))?.type

  private fun textAt(k: Int): String? = lexemes.getOrNull(sig(k))?.let { text.substring(it.start, it.end) }

  private fun leaf(lexeme: CsLexeme) = SyntaxNode(lexeme.type, lexeme.start.toLong(), lexeme.end.toLong(), text)

  private fun flush() {
    while (pos < lexemes.size && lexemes[pos].type in T.TRIVIA) stack.last().children.add(leaf(lexemes[pos++]))
  }

  private fun advance() {
    flush()
    val lexeme = lexemes.getOrNull(pos) ?: return
    stack.last().children.add(leaf(lexeme))
    last = lexeme
    pos++
  }

  private fun skip(type: IElementType) {
    if (at() == type) advance()
  }

  private fun open(type: IElementType) {
    flush()
    stack.add(Container(type))
  }

  // an empty node is dropped
  private fun close(type: IElementType? = null) {
    val container = stack.removeAt(stack.size - 1)
    if (container.children.isNotEmpty()) stack.last().children.add(node(type ?: container.type, container.children))
  }

  private fun node(type: IElementType, children: List<SyntaxNode>) =
    SyntaxNode(type, children.first().startOffset, children.last().endOffset, text, children)

  // wraps the current node's children from [mark] on into a node of their own
  private fun wrap(mark: Int, type: IElementType) {
    val children = stack.last().children.subList(mark, stack.last().children.size)
    val wrapped = node(type, children.toList())
    children.clear()
    stack.last().children.add(wrapped)
  }

  private fun isUsingDirective() = at() == T.USING_KEYWORD && at(1) != T.LPARENTH && at(1) != T.VAR_KEYWORD

  private fun isRecord() = at() == T.IDENTIFIER && textAt(0) == "record" && at(1) in setOf(T.IDENTIFIER, T.CLASS_KEYWORD, T.STRUCT_KEYWORD)

  private fun isCaseLabel() = at() == T.CASE_KEYWORD || at() == T.DEFAULT_KEYWORD && at(1) == T.COLON

  private fun isKops(): Boolean = when (at()) {
    T.IF_KEYWORD, T.FOR_KEYWORD, T.FOREACH_KEYWORD, T.WHILE_KEYWORD, T.DO_KEYWORD, T.SWITCH_KEYWORD, T.TRY_KEYWORD,
    T.LOCK_KEYWORD, T.FIXED_KEYWORD -> true
    T.USING_KEYWORD -> at(1) == T.LPARENTH
    T.CHECKED_KEYWORD, T.UNCHECKED_KEYWORD, T.UNSAFE_KEYWORD -> at(1) == T.LBRACE
    else -> false
  }

  private fun isModifier(ctx: Ctx): Boolean {
    val t = at() ?: return false
    return t in modifiers ||
           t == T.NEW_KEYWORD && ctx == Ctx.TYPE ||
           t == T.USING_KEYWORD && ctx != Ctx.TYPE ||
           t == T.IDENTIFIER && textAt(0) in contextualModifiers && (at(1) == T.IDENTIFIER || at(1) in T.KEYWORDS)
  }

  // how many significant tokens from the k-th on spell a type: `int`, `var`, `A.B<C, D>[]?`; 0 when none do
  private fun typeLength(k: Int): Int {
    var i = k
    when {
      at(i) in getPredefinedTypes() || at(i) == T.VOID_KEYWORD || at(i) == T.VAR_KEYWORD -> i++
      at(i) == T.IDENTIFIER && textAt(i) !in notTypeWords -> {
        i++
        while ((at(i) == T.DOT || at(i) == T.DOUBLE_COLON) && at(i + 1) == T.IDENTIFIER) i += 2
        if (at(i) == T.LT) {
          var j = i + 1
          while (true) {
            val length = typeLength(j)
            if (length == 0) return i - k
            j += length
            if (at(j) == T.COMMA) j++ else break
          }
          if (at(j) != T.GT) return i - k
          i = j + 1
        }
      }
      else -> return 0
    }
    while (true) {
      when {
        at(i) == T.QUEST || at(i) == T.ASTERISK -> i++
        at(i) == T.LBRACKET && (at(i + 1) == T.RBRACKET || at(i + 1) == T.COMMA) -> {
          i++
          while (at(i) == T.COMMA) i++
          if (at(i) == T.RBRACKET) i++
        }
        else -> return i - k
      }
    }
  }

  private fun items(ctx: Ctx) {
    while (true) {
      when (at()) {
        null -> return
        // an unmatched brace at file level
        T.RBRACE -> if (stack.size == 1) advance() else return
        else -> item(ctx)
      }
    }
  }

  private fun item(ctx: Ctx) {
    val start = sig(0)
    when {
      at() == T.NAMESPACE_KEYWORD -> namespace()
      ctx == Ctx.FILE && isUsingDirective() -> usingDirective()
      ctx != Ctx.TYPE && at() == T.LBRACE -> block(Ctx.BODY)
      ctx != Ctx.TYPE && isKops() -> kops()
      else -> declaration(ctx)
    }
    // a token that starts nothing
    if (sig(0) == start) advance()
  }

  private fun namespace() {
    open(CsNode.NAMESPACE_BLOCK_DECLARATION)
    advance()
    name(dotted = true)
    if (at() == T.SEMICOLON) {
      advance()
      items(Ctx.FILE)
      close(CsNode.NAMESPACE_FILE_SCOPE_DECLARATION)
    }
    else {
      if (at() == T.LBRACE) block(Ctx.FILE)
      close()
    }
  }

  private fun usingDirective() {
    open(CsNode.USING_DIRECTIVE)
    advance()
    skip(T.STATIC_KEYWORD)
    name(dotted = true)
    if (at() == T.EQ) {
      advance()
      type()
    }
    skip(T.SEMICOLON)
    close()
  }

  private fun name(dotted: Boolean) {
    if (at() != T.IDENTIFIER) return
    open(CsNode.DECLARATION_ID_ROLE)
    advance()
    while (dotted && at() == T.DOT && at(1) == T.IDENTIFIER) {
      advance()
      advance()
    }
    close()
  }

  private fun type() {
    val length = typeLength(0)
    if (length == 0) return
    open(CsNode.TYPE_USAGE_ROLE)
    repeat(length) { advance() }
    close()
  }

  private fun block(ctx: Ctx) {
    open(CsNode.BLOCK_LIST)
    advance()
    items(ctx)
    skip(T.RBRACE)
    close()
  }

  // a member, a local declaration, or an expression statement; the node's type is known at its end
  private fun declaration(ctx: Ctx) {
    open(CsNode.GENERAL_KOPS_ELEMENT)
    val start = sig(0)
    if (ctx != Ctx.BODY) while (at() == T.LBRACKET) group(CsNode.BRACKET_LIST, T.RBRACKET)
    var variableKind = if (ctx == Ctx.TYPE) CsNode.FIELD_DECLARATION else CsNode.VARIABLE_DEFINITION_STATEMENT
    while (isModifier(ctx)) {
      if (at() == T.CONST_KEYWORD) variableKind = if (ctx == Ctx.TYPE) CsNode.CONST_DECLARATION else CsNode.CONST_DEFINITION_STATEMENT
      if (at() == T.EVENT_KEYWORD) variableKind = CsNode.EVENT_DECLARATION
      advance()
    }
    val length = typeLength(0)
    when {
      at() in typeKeywords || isRecord() -> typeDeclaration()
      ctx == Ctx.TYPE && at() == T.TILDE -> {
        advance()
        name(dotted = false)
        parameters()
        body()
        close(CsNode.DESTRUCTOR_DECLARATION)
      }
      ctx == Ctx.TYPE && at() == T.IDENTIFIER && at(1) == T.LPARENTH -> {
        name(dotted = false)
        parameters()
        body()
        close(CsNode.CTOR_DECLARATION)
      }
      at() == T.OPERATOR_KEYWORD -> operator()
      length > 0 && at(length) in afterMemberType -> {
        type()
        memberRest(ctx, variableKind)
      }
      ctx == Ctx.TYPE || sig(0) != start -> {
        // an unfinished member, such as a name being typed
        repeat(maxOf(length, 1)) { if (at() != T.RBRACE) advance() }
        skip(T.SEMICOLON)
        close()
      }
      else -> {
        expression(statement = true)
        if (at() == T.SEMICOLON) {
          advance()
          close(CsNode.LINE_STATEMENT)
        }
        else {
          close()
        }
      }
    }
  }

  // what follows a member's or local's type
  private fun memberRest(ctx: Ctx, variableKind: IElementType) {
    if (at() == T.OPERATOR_KEYWORD) return operator()
    if (at() == T.THIS_KEYWORD) {
      // an indexer
      advance()
      if (at() == T.LBRACKET) group(CsNode.BRACKET_LIST, T.RBRACKET)
      accessors()
      return close(CsNode.PROPERTY_DECLARATION)
    }
    flush()
    val mark = stack.last().children.size
    // `void IFoo.Bar()` names a member by its interface
    name(dotted = ctx == Ctx.TYPE)
    when {
      at() == T.LPARENTH || at() == T.LT -> {
        if (at() == T.LT) {
          while (at() != null && at() !in setOf(T.GT, T.LPARENTH, T.LBRACE, T.SEMICOLON)) advance()
          skip(T.GT)
        }
        parameters()
        body()
        close(CsNode.METHOD_DECLARATION)
      }
      ctx == Ctx.TYPE && (at() == T.LBRACE || at() == T.LAMBDA_ARROW) -> {
        accessors()
        close(if (variableKind == CsNode.EVENT_DECLARATION) variableKind else CsNode.PROPERTY_DECLARATION)
      }
      else -> {
        initializer()
        if (ctx == Ctx.TYPE && at() == T.COMMA) {
          wrap(mark, CsNode.FIELD_DECLARATION)
          while (at() == T.COMMA) {
            advance()
            open(CsNode.FIELD_DECLARATION)
            name(dotted = false)
            initializer()
            close()
          }
          skip(T.SEMICOLON)
          close(CsNode.MULTIPLE_FIELDS_DECLARATION)
        }
        else {
          while (at() == T.COMMA) {
            advance()
            name(dotted = false)
            initializer()
          }
          skip(T.SEMICOLON)
          close(variableKind)
        }
      }
    }
  }

  // `= value`; the value is a PARENT_LIST, where navigation reads names as variables, but an enum member's stays flat
  private fun initializer(wrap: Boolean = true) {
    if (at() != T.EQ) return
    advance()
    if (wrap) open(CsNode.PARENT_LIST)
    expression(setOf(T.COMMA))
    if (wrap) close()
  }

  // `operator +(...)`, or a conversion `operator int(...)`
  private fun operator() {
    while (at() != null && at() !in setOf(T.LPARENTH, T.LBRACE, T.SEMICOLON, T.RBRACE)) advance()
    parameters()
    body()
    close(CsNode.OPERATOR_DECLARATION)
  }

  private fun typeDeclaration() {
    val keyword = at()
    advance()
    val kind = when (keyword) {
      T.CLASS_KEYWORD -> CsNode.CLASS_DECLARATION
      T.STRUCT_KEYWORD -> CsNode.STRUCT_DECLARATION
      T.INTERFACE_KEYWORD -> CsNode.INTERFACE_DECLARATION
      T.ENUM_KEYWORD -> CsNode.ENUM_DECLARATION
      T.DELEGATE_KEYWORD -> CsNode.DELEGATE_DECLARATION
      else -> if (at() == T.STRUCT_KEYWORD) CsNode.STRUCTRECORD_DECLARATION else CsNode.CLASSRECORD_DECLARATION
    }
    if (kind == CsNode.DELEGATE_DECLARATION) type()
    if (keyword == T.IDENTIFIER && at() != T.IDENTIFIER) advance()
    name(dotted = false)
    // type parameters, a record's or primary constructor's parameters, base types, constraints
    while (at() != null && at() !in setOf(T.LBRACE, T.SEMICOLON, T.RBRACE)) if (at() == T.LPARENTH) parameters() else advance()
    if (at() == T.LBRACE) {
      open(CsNode.BLOCK_LIST)
      advance()
      if (kind == CsNode.ENUM_DECLARATION) enumMembers() else items(Ctx.TYPE)
      skip(T.RBRACE)
      close()
    }
    else {
      skip(T.SEMICOLON)
    }
    close(kind)
  }

  private fun enumMembers() {
    while (at() != null && at() != T.RBRACE) {
      if (at() != T.IDENTIFIER && at() != T.LBRACKET) {
        advance()
        continue
      }
      open(CsNode.ENUM_MEMBER_DECLARATION)
      while (at() == T.LBRACKET) group(CsNode.BRACKET_LIST, T.RBRACKET)
      name(dotted = false)
      initializer(wrap = false)
      close()
    }
  }

  // `(int a, string b = "")`; nothing when no `(` follows
  private fun parameters() {
    if (at() != T.LPARENTH) return
    open(CsNode.PARENT_LIST)
    advance()
    while (at() != null && at() !in setOf(T.RPARENTH, T.LBRACE, T.RBRACE, T.SEMICOLON)) {
      if (at() == T.COMMA) {
        advance()
        continue
      }
      val start = sig(0)
      open(CsNode.PARAMETER_DECLARATION)
      while (at() == T.LBRACKET) group(CsNode.BRACKET_LIST, T.RBRACKET)
      while (at() in parameterModifiers || at() == T.IDENTIFIER && textAt(0) == "scoped") advance()
      type()
      name(dotted = false)
      if (at() == T.EQ) {
        advance()
        expression(setOf(T.COMMA, T.RPARENTH))
      }
      close()
      if (sig(0) == start) advance()
    }
    skip(T.RPARENTH)
    close()
  }

  // after a parameter list: constraints or a base call, then a block, an arrow body or `;`
  private fun body() {
    while (at() != null && at() !in setOf(T.LBRACE, T.LAMBDA_ARROW, T.SEMICOLON, T.RBRACE)) advance()
    when (at()) {
      T.LBRACE -> block(Ctx.BODY)
      T.LAMBDA_ARROW -> arrowBody()
      T.SEMICOLON -> advance()
    }
  }

  private fun arrowBody() {
    advance()
    open(CsNode.LINE_STATEMENT)
    expression()
    close()
    skip(T.SEMICOLON)
  }

  // a property's `{ get; set { ... } } = value;` or `=> value;`
  private fun accessors() {
    if (at() == T.LAMBDA_ARROW) return arrowBody()
    if (at() != T.LBRACE) return
    open(CsNode.BLOCK_LIST)
    advance()
    while (at() != null && at() != T.RBRACE) {
      when (at()) {
        T.LBRACE -> block(Ctx.BODY)
        T.LAMBDA_ARROW -> arrowBody()
        else -> advance()
      }
    }
    skip(T.RBRACE)
    close()
    if (at() == T.EQ) {
      advance()
      expression()
      skip(T.SEMICOLON)
    }
  }

  private fun kops() {
    val keyword = at()
    open(kopsNodes[keyword] ?: CsNode.GENERAL_KOPS_ELEMENT)
    advance()
    when (keyword) {
      T.SWITCH_KEYWORD -> {
        head(declarations = false)
        switchBody()
      }
      T.DO_KEYWORD -> {
        embedded()
        if (at() == T.WHILE_KEYWORD) {
          advance()
          head(declarations = false)
        }
        skip(T.SEMICOLON)
      }
      T.TRY_KEYWORD -> {
        embedded()
        while (at() == T.CATCH_KEYWORD || at() == T.FINALLY_KEYWORD) {
          advance()
          while (at() != null && at() !in setOf(T.LBRACE, T.RBRACE, T.SEMICOLON)) if (at() == T.LPARENTH) head(declarations = true) else advance()
          embedded()
        }
      }
      else -> {
        head(declarations = keyword in declaringKops)
        embedded()
        if (keyword == T.IF_KEYWORD && at() == T.ELSE_KEYWORD) {
          advance()
          embedded()
        }
      }
    }
    close()
  }

  // the statement a kops runs; the whitespace before it stays in the kops, so a caret there is inside the kops
  private fun embedded() {
    flush()
    if (at() != null && at() != T.RBRACE) item(Ctx.BODY)
  }

  // a kops head `( ... )`: expressions stay flat, declarations are VARIABLE_DEFINITION_STATEMENTs
  private fun head(declarations: Boolean) {
    if (at() != T.LPARENTH) return
    open(CsNode.PARENT_LIST)
    advance()
    while (at() != null && at() !in setOf(T.RPARENTH, T.LBRACE, T.RBRACE)) {
      val length = typeLength(0)
      when {
        at() == T.SEMICOLON -> advance()
        declarations && length > 0 && at(length) == T.IDENTIFIER -> {
          open(CsNode.VARIABLE_DEFINITION_STATEMENT)
          type()
          name(dotted = false)
          initializer()
          while (at() == T.COMMA && at(1) == T.IDENTIFIER) {
            advance()
            name(dotted = false)
            initializer()
          }
          close()
        }
        else -> expression(setOf(T.RPARENTH))
      }
    }
    skip(T.RPARENTH)
    close()
  }

  // `{ case 1: ... default: ... }`: each CASE_ARM holds its label and a BLOCK_LIST of its statements
  private fun switchBody() {
    if (at() != T.LBRACE) return
    open(CsNode.BLOCK_LIST)
    advance()
    while (at() != null && at() != T.RBRACE) {
      if (!isCaseLabel()) {
        item(Ctx.BODY)
        continue
      }
      open(CsNode.CASE_ARM)
      advance()
      expression(setOf(T.COLON))
      skip(T.COLON)
      // the statements' block starts right after the colon
      stack.add(Container(CsNode.BLOCK_LIST))
      while (at() != null && at() != T.RBRACE && !isCaseLabel()) item(Ctx.BODY)
      close()
      close()
    }
    skip(T.RBRACE)
    close()
  }

  private fun group(type: IElementType, closer: IElementType) {
    open(type)
    advance()
    expression(setOf(closer))
    skip(closer)
    close()
  }

  private fun endsOperand(): Boolean {
    val lexeme = last ?: return false
    return lexeme.type in operandEnds && !(lexeme.type == T.IDENTIFIER && text.substring(lexeme.start, lexeme.end) in notTypeWords)
  }

  /**
   * An expression up to one of [stops], `;`, an unmatched `}` or the end. Calls, member names after a dot, `new` and
   * bracketed groups get nodes, the rest stays flat. A [statement] also ends where a name or keyword follows a finished
   * operand, such as at a line being typed above the next statement.
   */
  private fun expression(stops: Set<IElementType> = emptySet(), statement: Boolean = false) {
    val start = sig(0)
    while (true) {
      val t = at() ?: return
      if (t in stops || t == T.SEMICOLON || t == T.RBRACE) return
      if (statement && sig(0) != start && endsOperand() && (t == T.IDENTIFIER || t in T.KEYWORDS && t !in infixKeywords)) return
      when (t) {
        T.LPARENTH -> group(CsNode.PARENT_LIST, T.RPARENTH)
        T.LBRACKET -> group(CsNode.BRACKET_LIST, T.RBRACKET)
        T.LBRACE -> when (last?.type) {
          T.LAMBDA_ARROW, T.DELEGATE_KEYWORD -> block(Ctx.BODY)
          // an initializer, or a switch expression's arms
          T.EQ, T.COMMA, T.LBRACE, T.SWITCH_KEYWORD -> group(CsNode.BLOCK_LIST, T.RBRACE)
          else -> return
        }
        T.NEW_KEYWORD -> {
          open(CsNode.NEW_EXPRESSION)
          advance()
          type()
          if (at() == T.LPARENTH) group(CsNode.PARENT_LIST, T.RPARENTH) else if (at() == T.LBRACKET) group(CsNode.BRACKET_LIST, T.RBRACKET)
          if (at() == T.LBRACE) group(CsNode.BLOCK_LIST, T.RBRACE)
          close()
        }
        T.IDENTIFIER -> when {
          at(1) == T.LPARENTH -> {
            open(CsNode.METH_CALL_ROLE)
            advance()
            group(CsNode.PARENT_LIST, T.RPARENTH)
            close()
          }
          last?.type == T.DOT -> {
            open(CsNode.FIELD_USAGE_ROLE)
            advance()
            close()
          }
          else -> advance()
        }
        else -> advance()
      }
    }
  }
}
