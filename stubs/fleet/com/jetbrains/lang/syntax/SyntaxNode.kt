// Stand-in for the host editor's syntax tree (fleet.com.jetbrains.lang.syntax).
package fleet.com.jetbrains.lang.syntax

/**
 * A node of a syntax tree over a text: a leaf holds a token, an inner node holds its children in
 * text order. Offsets are absolute in the parsed text, the end excluded.
 */
class SyntaxNode(
  val type: Any,
  val startOffset: Long,
  val endOffset: Long,
  private val source: CharSequence,
  childNodes: List<SyntaxNode> = emptyList(),
) {
  private var parentNode: SyntaxNode? = null
  private var indexInParent: Int = -1
  private val childList: List<SyntaxNode> = childNodes

  init {
    childList.forEachIndexed { index, child ->
      child.parentNode = this
      child.indexInParent = index
    }
  }

  val text: CharSequence get() = source.subSequence(startOffset.toInt(), endOffset.toInt())

  val isLeaf: Boolean get() = childList.isEmpty()

  fun parent(): SyntaxNode? = parentNode

  fun childList(): List<SyntaxNode> = childList

  fun firstChild(): SyntaxNode? = childList.firstOrNull()

  fun lastChild(): SyntaxNode? = childList.lastOrNull()

  fun nextSibling(): SyntaxNode? = parentNode?.childList?.getOrNull(indexInParent + 1)

  fun prevSibling(): SyntaxNode? = if (indexInParent > 0) parentNode?.childList?.getOrNull(indexInParent - 1) else null

  override fun toString(): String = "$type[$startOffset, $endOffset)"
}

fun SyntaxNode.children(): Sequence<SyntaxNode> = childList().asSequence()

fun SyntaxNode.findFirstChild(type: Any): SyntaxNode? = childList().firstOrNull { it.type == type }

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = childList().firstOrNull(predicate)

/**
 * The leaf whose range holds the offset; at the border of two leaves, the one that starts there.
 * An offset at the very end of the text gives the last leaf.
 */
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? {
  if (offset < startOffset || offset > endOffset) return null
  var node = this
  while (!node.isLeaf) {
    val children = node.childList()
    node = children.firstOrNull { offset >= it.startOffset && offset < it.endOffset }
           ?: children.lastOrNull { it.startOffset <= offset }
           ?: return node
  }
  return node
}
