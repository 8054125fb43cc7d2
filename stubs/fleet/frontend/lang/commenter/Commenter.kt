// Stand-in for the host editor's language commenter contract (fleet.frontend.lang.commenter).
package fleet.frontend.lang.commenter

/**
 * How a language writes comments: the texts that start and end them, and the token types its lexer gives them, with
 * [T] the lexer's token type. A null prefix means the language has no such comment.
 */
interface Commenter<T> {
  val lineCommentPrefix: String?
  val blockCommentPrefix: String?
  val blockCommentSuffix: String?
  // the markers that stand for a block comment inside a commented-out block
  val commentedBlockCommentPrefix: String?
  val commentedBlockCommentSuffix: String?
  val lineCommentTokenType: T?
  val blockCommentTokenType: T?
}
