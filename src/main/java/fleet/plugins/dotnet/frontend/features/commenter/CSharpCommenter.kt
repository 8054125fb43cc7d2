package fleet.plugins.dotnet.frontend.features.commenter

import fleet.com.intellij.psi.tree.IElementType
import fleet.frontend.lang.commenter.Commenter
import fleet.plugins.dotnet.frontend.features.psi.CSharpTokenType

class CSharpCommenter : Commenter<IElementType> {
    override val lineCommentPrefix: String = "//"
    override val blockCommentPrefix: String = "/*"
    override val blockCommentSuffix: String = "*/"
    /**
     * Left null, so no separate markers are defined for a block comment that sits inside a
     * commented-out block.
     */
    override val commentedBlockCommentPrefix: String? = null
    override val commentedBlockCommentSuffix: String? = null
    override val lineCommentTokenType: IElementType = CSharpTokenType.END_OF_LINE_COMMENT
    override val blockCommentTokenType: IElementType = CSharpTokenType.C_STYLE_COMMENT
}
