package fleet.plugins.dotnet.frontend.features.dummyCompletion

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * One completion proposal: the text to insert.
 */
data class DummyCompletionItem(val item: String)

/**
 * The proposals at a caret and the range of text they replace, from [start] to [end] (excluded); an empty range
 * inserts at [start].
 */
class DummyCompletionResult(val items: List<DummyCompletionItem>, val start: Long, val end: Long) {
    companion object {
        val empty = DummyCompletionResult(emptyList(), 0, 0)
    }
}

/**
 * The items one rule gives at one scope.
 */
class DummyCompletionProvider(val allItems: List<DummyCompletionItem>)

/**
 * What a rule's completion block works with: the caret's node, the node the rule matched, and the items it adds.
 */
class DummyCompletionRuleContext(val completionPosition: SyntaxNode, val scope: SyntaxNode) {
    internal val items = mutableListOf<DummyCompletionItem>()

    fun add(item: DummyCompletionItem) {
        items.add(item)
    }

    /**
     * Adds the node's text, such as a declared name; no node adds nothing.
     */
    fun add(node: SyntaxNode?) {
        if (node != null) items.add(DummyCompletionItem(node.text.toString()))
    }
}

/**
 * A named rule. It fits a node when the node and its ancestors have the node types [levels] allow, listed outermost
 * first and ending at the node itself (`null` allows any); its completion block then gives the items there.
 */
class DummyCompletionRule(
    val name: String,
    private val levels: List<List<Any?>?>,
    private val completion: (DummyCompletionRuleContext.() -> Unit)?
) {
    fun fits(grandParent: SyntaxNode?, parent: SyntaxNode?, current: SyntaxNode): Boolean {
        if (levels.size > 3) return false
        val nodes = listOf(grandParent, parent, current).takeLast(levels.size)
        return levels.zip(nodes).all { (allowed, node) -> allowed == null || node != null && node.type in allowed }
    }

    /**
     * Runs the rule at [scope] for the caret's [position]; null for a rule without a completion block.
     */
    fun getCompletionProvider(position: SyntaxNode, scope: SyntaxNode): DummyCompletionProvider? {
        val block = completion ?: return null
        return DummyCompletionProvider(DummyCompletionRuleContext(position, scope).apply(block).items)
    }
}

class CompletionRuleSet(val rules: List<DummyCompletionRule>)

class DummyCompletionRuleBuilder(private val name: String) {
    private var levels: List<List<Any?>?> = emptyList()
    private var block: (DummyCompletionRuleContext.() -> Unit)? = null

    fun scope(vararg levels: List<Any?>?) {
        this.levels = levels.toList()
    }

    fun completion(block: DummyCompletionRuleContext.() -> Unit) {
        this.block = block
    }

    internal fun build() = DummyCompletionRule(name, levels, block)
}

class DummyCompletionRulesBuilder {
    internal val rules = mutableListOf<DummyCompletionRule>()

    fun rule(name: String, block: DummyCompletionRuleBuilder.() -> Unit) {
        rules.add(DummyCompletionRuleBuilder(name).apply(block).build())
    }
}

/**
 * Rules in the order they are tried.
 */
fun dummyCompletionRules(block: DummyCompletionRulesBuilder.() -> Unit): CompletionRuleSet =
    CompletionRuleSet(DummyCompletionRulesBuilder().apply(block).rules)
