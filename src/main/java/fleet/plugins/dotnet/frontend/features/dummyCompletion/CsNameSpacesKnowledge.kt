/*
 * Holds a fixed table that maps a namespace name to the names it brings in, each name tagged with
 * how it is used. The map is built when the object is first accessed. Each namespace lists groups,
 * and each group pairs one usage kind with a space-separated string of names. items splits every
 * such string into one CsNamespaceItem per name. Each namespace's list keeps group order, then the
 * order of names within each string.
 */
package fleet.plugins.dotnet.frontend.features.dummyCompletion

/**
 * How a name that a namespace brings in is used: as a type, for its static members (Static), or both.
 */
enum class CsNamespaceItemType { Type, InterfaceType, Struct, Enum, Delegate, Static, TypeAndStatic }

/**
 * One name brought in by a namespace, with its usage kind; data-class equality compares both, so
 * the same name under two kinds counts as two distinct items.
 */
data class CsNamespaceItem(val name: String, val type: CsNamespaceItemType)

/**
 * A few common .NET namespaces and the names they bring in: a small table shipped with the code, not a catalogue.
 */
object CsNameSpacesKnowledge {
    /**
     * Keys are exact namespace names; get on an unlisted namespace returns null. mapOf keeps
     * insertion order, so iteration follows the order written here, and "System.Text" yields
     * StringBuilder as Type, then Encoding as TypeAndStatic.
     */
    val namespaces: Map<String, List<CsNamespaceItem>> = mapOf(
        "System" to items(
            CsNamespaceItemType.Static to "Console Math Convert Environment GC Activator",
            CsNamespaceItemType.TypeAndStatic to "String Object DateTime TimeSpan Guid Int32 Int64 Double Boolean Char Decimal Array Tuple",
            CsNamespaceItemType.Type to "Exception ArgumentException ArgumentNullException InvalidOperationException NotImplementedException NotSupportedException Random Uri Lazy EventArgs Attribute Type",
            CsNamespaceItemType.InterfaceType to "IDisposable IComparable IEquatable IFormattable IServiceProvider",
            CsNamespaceItemType.Struct to "Nullable Span ReadOnlySpan ValueTuple",
            CsNamespaceItemType.Delegate to "Action Func Predicate Comparison EventHandler",
            CsNamespaceItemType.Enum to "DayOfWeek StringComparison ConsoleColor",
        ),
        "System.Collections.Generic" to items(
            CsNamespaceItemType.Type to "List Dictionary HashSet Queue Stack LinkedList SortedDictionary SortedSet",
            CsNamespaceItemType.InterfaceType to "IEnumerable IEnumerator ICollection IList IDictionary ISet IReadOnlyList IReadOnlyCollection IReadOnlyDictionary IComparer IEqualityComparer",
            CsNamespaceItemType.Struct to "KeyValuePair",
        ),
        "System.Linq" to items(
            CsNamespaceItemType.Static to "Enumerable Queryable",
            CsNamespaceItemType.InterfaceType to "IQueryable IGrouping ILookup IOrderedEnumerable",
        ),
        "System.IO" to items(
            CsNamespaceItemType.Static to "File Directory Path",
            CsNamespaceItemType.Type to "FileInfo DirectoryInfo Stream FileStream MemoryStream StreamReader StreamWriter TextReader TextWriter IOException",
            CsNamespaceItemType.Enum to "FileMode FileAccess SearchOption",
        ),
        "System.Text" to items(
            CsNamespaceItemType.Type to "StringBuilder",
            CsNamespaceItemType.TypeAndStatic to "Encoding",
        ),
        "System.Threading" to items(
            CsNamespaceItemType.Static to "Interlocked Monitor",
            CsNamespaceItemType.Type to "Thread CancellationTokenSource Mutex SemaphoreSlim",
            CsNamespaceItemType.Struct to "CancellationToken",
        ),
        "System.Threading.Tasks" to items(
            CsNamespaceItemType.TypeAndStatic to "Task",
            CsNamespaceItemType.Static to "Parallel",
            CsNamespaceItemType.Struct to "ValueTask",
        ),
    )

    /**
     * Splits on a single space, so names must be separated by exactly one space; an extra space
     * would produce an item with no name. Example: Static paired with "File Directory Path" gives
     * three Static items in that order.
     */
    private fun items(vararg groups: Pair<CsNamespaceItemType, String>): List<CsNamespaceItem> =
        groups.flatMap { (type, names) -> names.split(' ').map { CsNamespaceItem(it, type) } }
}
