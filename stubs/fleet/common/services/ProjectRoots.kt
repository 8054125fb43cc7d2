// Stand-in for the host's service registry (fleet.common.services): the project roots of a document.
package fleet.common.services

import fleet.api.startsWith
import fleet.common.document.DocumentEntity
import fleet.common.document.locationFileAddress
import fleet.common.fs.SharedProjectRootEntity

/** The project roots whose folder holds the document's file. */
fun DocumentEntity.getProjectRoots(): List<SharedProjectRootEntity> =
  locationFileAddress?.let { file -> SharedProjectRootEntity.all().filter { file.startsWith(it.fileAddress) } }.orEmpty()
