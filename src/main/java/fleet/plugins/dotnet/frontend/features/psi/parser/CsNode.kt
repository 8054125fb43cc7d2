package fleet.plugins.dotnet.frontend.features.psi.parser

import fleet.com.intellij.psi.tree.IElementType

/** A class, struct, interface, record, enum or delegate declaration. */
class CsTypeDeclarationNode(debugName: String) : IElementType(debugName)

/** A member that code in its type reaches by name: a method, field, property, event or constant. */
class CsMemberDeclarationNode(debugName: String) : IElementType(debugName)

/** A statement that runs other statements: if, loops, using, switch, and the rest of that kind. */
class CsKopsNode(debugName: String) : IElementType(debugName)

/** A string literal expression. */
class CsStringLiteralExpressionNode(debugName: String) : IElementType(debugName)

/**
 * Node types of a C# syntax tree.
 */
object CsNode {
  val FILE = IElementType("FILE")
  val USING_LIST_ROLE = IElementType("USING_LIST_ROLE")
  val USING_DIRECTIVE = IElementType("USING_DIRECTIVE")
  val NAMESPACE_BLOCK_DECLARATION = IElementType("NAMESPACE_BLOCK_DECLARATION")
  val NAMESPACE_FILE_SCOPE_DECLARATION = IElementType("NAMESPACE_FILE_SCOPE_DECLARATION")

  val CLASS_DECLARATION = CsTypeDeclarationNode("CLASS_DECLARATION")
  val STRUCT_DECLARATION = CsTypeDeclarationNode("STRUCT_DECLARATION")
  val INTERFACE_DECLARATION = CsTypeDeclarationNode("INTERFACE_DECLARATION")
  val CLASSRECORD_DECLARATION = CsTypeDeclarationNode("CLASSRECORD_DECLARATION")
  val STRUCTRECORD_DECLARATION = CsTypeDeclarationNode("STRUCTRECORD_DECLARATION")
  val ENUM_DECLARATION = CsTypeDeclarationNode("ENUM_DECLARATION")
  val DELEGATE_DECLARATION = CsTypeDeclarationNode("DELEGATE_DECLARATION")

  val METHOD_DECLARATION = CsMemberDeclarationNode("METHOD_DECLARATION")
  val FIELD_DECLARATION = CsMemberDeclarationNode("FIELD_DECLARATION")
  // `int a, b;`: a FIELD_DECLARATION per name
  val MULTIPLE_FIELDS_DECLARATION = CsMemberDeclarationNode("MULTIPLE_FIELDS_DECLARATION")
  val PROPERTY_DECLARATION = CsMemberDeclarationNode("PROPERTY_DECLARATION")
  val EVENT_DECLARATION = CsMemberDeclarationNode("EVENT_DECLARATION")
  val CONST_DECLARATION = CsMemberDeclarationNode("CONST_DECLARATION")
  val CTOR_DECLARATION = IElementType("CTOR_DECLARATION")
  val DESTRUCTOR_DECLARATION = IElementType("DESTRUCTOR_DECLARATION")
  val OPERATOR_DECLARATION = IElementType("OPERATOR_DECLARATION")
  val ENUM_MEMBER_DECLARATION = IElementType("ENUM_MEMBER_DECLARATION")

  // the declared name
  val DECLARATION_ID_ROLE = IElementType("DECLARATION_ID_ROLE")
  val TYPE_USAGE_ROLE = IElementType("TYPE_USAGE_ROLE")
  // `( ... )`: parameters, arguments, a statement's head or a parenthesized expression; also the value after `=` of a
  // local, field or constant declaration
  val PARENT_LIST = IElementType("PARENT_LIST")
  val BRACKET_LIST = IElementType("BRACKET_LIST")
  // `{ ... }`: a body; also a switch section's statements, which have no braces
  val BLOCK_LIST = IElementType("BLOCK_LIST")
  val PARAMETER_DECLARATION = IElementType("PARAMETER_DECLARATION")

  val VARIABLE_DEFINITION_STATEMENT = IElementType("VARIABLE_DEFINITION_STATEMENT")
  val CONST_DEFINITION_STATEMENT = IElementType("CONST_DEFINITION_STATEMENT")
  val LINE_STATEMENT = IElementType("LINE_STATEMENT")
  val IF_ELSE_ELEMENT = CsKopsNode("IF_ELSE_ELEMENT")
  val FOR_ELEMENT = CsKopsNode("FOR_ELEMENT")
  val FOREACH_ELEMENT = CsKopsNode("FOREACH_ELEMENT")
  val USING_ELEMENT = CsKopsNode("USING_ELEMENT")
  val WHILE_ELEMENT = CsKopsNode("WHILE_ELEMENT")
  val DO_WHILE_ELEMENT = CsKopsNode("DO_WHILE_ELEMENT")
  val SWITCH_STATEMENT_ELEMENT = CsKopsNode("SWITCH_STATEMENT_ELEMENT")
  // try, lock, fixed, checked and unsafe blocks, and a statement or member left unfinished, such as at the caret
  val GENERAL_KOPS_ELEMENT = CsKopsNode("GENERAL_KOPS_ELEMENT")
  // `case x:` with its section's statements in a BLOCK_LIST
  val CASE_ARM = IElementType("CASE_ARM")

  // a called name followed by its argument PARENT_LIST
  val METH_CALL_ROLE = IElementType("METH_CALL_ROLE")
  // a member name after a dot
  val FIELD_USAGE_ROLE = IElementType("FIELD_USAGE_ROLE")
  val NEW_EXPRESSION = IElementType("NEW_EXPRESSION")
  // lambdas and strings stay flat in this parser's trees
  val LAMBDA_EXPRESSION = IElementType("LAMBDA_EXPRESSION")
  val STRING_EXPRESSION = CsStringLiteralExpressionNode("STRING_EXPRESSION")
}
