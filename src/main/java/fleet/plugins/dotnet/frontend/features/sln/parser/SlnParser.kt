/*
 * Builds the syntax tree for a solution file by cutting lexSln's tokens at each newLine token and
 * classifying every line by its first non-whitespace token. A stack of open containers rooted at
 * FILE receives each line's leaves and nodes. Opening lines push a container, End lines pop back
 * to the matching one, and closing a container turns its children into a node on the container
 * below. Node offsets come from the tokens, so each node spans exactly the text of its children.
 */
package fleet.plugins.dotnet.frontend.features.sln.parser

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Parses a solution file's text into a syntax tree whose root is a [SlnNode.FILE]. The file is read
 * line by line: `Project`, `ProjectSection`, `Global` and `GlobalSection` lines open a node that
 * their `End...` line closes, and a line that fits nowhere becomes an [SlnNode.ERROR_LINE] without
 * stopping the parse. Whitespace and line breaks are leaves of the tree.
 */
fun parseSln(text: CharSequence): SyntaxNode = SlnParser(text).parse()

/**
 * Holds state for a single parse call: parse pushes the root onto the stack, and stack.single() at
 * the end expects that root to be the only entry.
 */
private class SlnParser(private val text: CharSequence) {
  private class Container(val type: IElementType) {
    val children = ArrayList<SyntaxNode>()
  }

  // Index 0 is the FILE root, and neither closeUpTo nor the final loop in parse ever removes it.
  private val stack = ArrayList<Container>()

  fun parse(): SyntaxNode {
    stack.add(Container(SlnNode.FILE))
    val lexemes = lexSln(text)
    var lineStart = 0
    for (index in lexemes.indices) {
      // The line break is added after line() runs. It therefore lands in a container the line just
      // opened, such as PROJECT, or in the parent of a block the line just closed.
      if (lexemes[index].type == SlnToken.newLine) {
        line(lexemes.subList(lineStart, index))
        current().add(leaf(lexemes[index]))
        lineStart = index + 1
      }
    }
    // This handles the text after the last line break. When the text ends with a break, the list
    // is empty and line adds nothing.
    line(lexemes.subList(lineStart, lexemes.size))
    // Blocks left without an End line are closed innermost first, so their nodes still nest
    // correctly and reach the root.
    while (stack.size > 1) close()
    return SyntaxNode(SlnNode.FILE, 0, text.length.toLong(), text, stack.single().children)
  }

  private fun current(): MutableList<SyntaxNode> = stack.last().children

  private fun leaf(lexeme: SlnLexeme) = SyntaxNode(lexeme.type, lexeme.start.toLong(), lexeme.end.toLong(), text)

  // The node spans from its first child's start to its last child's end. The children must be
  // non-empty, because first() throws otherwise.
  private fun node(type: IElementType, children: List<SyntaxNode>) =
    SyntaxNode(type, children.first().startOffset, children.last().endOffset, text, children)

  private fun open(type: IElementType) {
    stack.add(Container(type))
  }

  private fun close() {
    val container = stack.removeAt(stack.size - 1)
    // A container with no children is dropped rather than turned into a node.
    if (container.children.isNotEmpty()) current().add(node(container.type, container.children))
  }

  private fun closeUpTo(type: IElementType): Boolean {
    val index = stack.indexOfLast { it.type == type }
    // Index 0 is the root, so an End line never closes the file. A result of -1 means no such
    // block is open.
    if (index <= 0) return false
    // Inner blocks are closed first, for example a ProjectSection that has no EndProjectSection
    // before EndProject. This leaves the matching block on top.
    while (stack.size > index + 1) close()
    return true
  }

  private fun line(lexemes: List<SlnLexeme>) {
    // leading whitespace stays with the enclosing node
    val first = lexemes.indexOfFirst { it.type != SlnToken.whiteSpace }
    if (first < 0) {
      lexemes.forEach { current().add(leaf(it)) }
      return
    }
    lexemes.subList(0, first).forEach { current().add(leaf(it)) }
    val tokens = lexemes.subList(first, lexemes.size)
    val significant = tokens.filter { it.type != SlnToken.whiteSpace }
    val leaves = tokens.map(::leaf)
    val head = significant.first().type
    when (head) {
      SlnToken.microsoft -> current().add(node(SlnNode.HEADER, wrapFirst(leaves, SlnToken.version, SlnNode.FILE_FORMAT_VERSION)))
      SlnToken.sharp -> current().add(node(SlnNode.COMMENT_LINE, commentLine(leaves)))
      SlnToken.visualStudioVersion -> current().addAll(wrapFirst(leaves, SlnToken.version, SlnNode.FULL_VERSION))
      SlnToken.minimumVisualStudioVersion -> current().addAll(wrapFirst(leaves, SlnToken.version, SlnNode.MINIMAL_FULL_VERSION))
      // The container is pushed before the leaves are added, so the Project line itself becomes
      // the first child of the PROJECT node.
      SlnToken.project -> {
        open(SlnNode.PROJECT)
        current().addAll(projectLine(leaves))
      }
      SlnToken.global -> {
        open(SlnNode.GLOBAL)
        current().addAll(leaves)
      }
      SlnToken.projectSection, SlnToken.globalSection -> {
        open(SlnNode.SECTION)
        current().addAll(leaves)
      }
      SlnToken.endProject -> endLine(SlnNode.PROJECT, leaves)
      SlnToken.endGlobal -> endLine(SlnNode.GLOBAL, leaves)
      SlnToken.endProjectSection, SlnToken.endGlobalSection -> endLine(SlnNode.SECTION, leaves)
      else -> {
        // A key = value line counts as an attribute only when the innermost open block is a
        // section. A stray line anywhere else becomes an ERROR_LINE.
        val isAttribute = stack.last().type == SlnNode.SECTION && significant.any { it.type == SlnToken.eq }
        current().add(node(if (isAttribute) SlnNode.SECTION_ATTRIBUTE else SlnNode.ERROR_LINE, leaves))
      }
    }
  }

  private fun endLine(type: IElementType, leaves: List<SyntaxNode>) {
    // On a match, the End line's leaves join the block before it closes, so the node covers its
    // own End line. An End line with no open block of its kind becomes an ERROR_LINE where it
    // stands.
    if (closeUpTo(type)) {
      current().addAll(leaves)
      close()
    }
    else {
      current().add(node(SlnNode.ERROR_LINE, leaves))
    }
  }

  // `# Visual Studio Version 17`: what follows the sharp is the major version
  private fun commentLine(leaves: List<SyntaxNode>): List<SyntaxNode> {
    val words = leaves.drop(1).filter { it.type != SlnToken.whiteSpace }.map { it.type }
    // For `# Visual Studio Version 17`, the words are visual, studio, versionWord and number, four
    // in all. A dotted 17.0 lexes as version and also passes.
    val isMajorVersion = words.size == 4 && words.subList(0, 3) == listOf(SlnToken.visual, SlnToken.studio, SlnToken.versionWord) &&
                         (words[3] == SlnToken.number || words[3] == SlnToken.version)
    if (!isMajorVersion) return leaves
    val rest = leaves.drop(1)
    val firstWord = rest.indexOfFirst { it.type != SlnToken.whiteSpace }
    // MAJOR_VERSION covers everything from Visual to the end of the line, not just the number.
    return listOf(leaves.first()) + rest.subList(0, firstWord) + node(SlnNode.MAJOR_VERSION, rest.subList(firstWord, rest.size))
  }

  // Project("{type}") = "Name", "Path\Name.csproj", "{guid}": the second string after `=` is the path
  private fun projectLine(leaves: List<SyntaxNode>): List<SyntaxNode> {
    val eq = leaves.indexOfFirst { it.type == SlnToken.eq }
    if (eq < 0) return leaves
    // Only strings after `=` count, so the quoted type in parentheses is skipped. For "Name",
    // "Path\Name.csproj", "{guid}", index 1 picks the path. With fewer than two strings, the line
    // is left unwrapped.
    val strings = (eq + 1 until leaves.size).filter { leaves[it].type == SlnToken.text || leaves[it].type == SlnToken.textGuid }
    val path = strings.getOrNull(1) ?: return leaves
    return leaves.mapIndexed { index, leaf -> if (index == path) node(SlnNode.PROJECT_PATH, listOf(leaf)) else leaf }
  }

  private fun wrapFirst(leaves: List<SyntaxNode>, tokenType: IElementType, nodeType: IElementType): List<SyntaxNode> {
    // A plain number matches too, so `Format Version 12` without a dot is still wrapped. Only the
    // first match is wrapped.
    val index = leaves.indexOfFirst { it.type == tokenType || it.type == SlnToken.number }
    if (index < 0) return leaves
    return leaves.mapIndexed { i, leaf -> if (i == index) node(nodeType, listOf(leaf)) else leaf }
  }
}
