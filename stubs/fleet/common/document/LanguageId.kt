// Stand-in for the host's documents (fleet.common.document): the language of a document, as an importable name.
package fleet.common.document

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val DocumentEntity.languageId: String? get() = languageId
