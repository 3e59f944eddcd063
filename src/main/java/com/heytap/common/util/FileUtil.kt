/*
 * Reads a text file into a StringBuilder or writes text to one; writing first creates missing
 * parent folders, taken as everything before the last path separator.
 */
package com.heytap.common.util

import java.io.File
import java.io.IOException
import java.nio.charset.Charset

fun readFile(filePath: String, charsetName: String): StringBuilder? {
    val file = File(filePath)
    val fileContent = StringBuilder("")
    if (!file.isFile) {
        return null
    }
    try {
        file.readLines(Charset.forName(charsetName)).forEach {
            fileContent.append(it)
            // Every line, the last one included, gets a CRLF, so a two-line file yields two CRLF
            // pairs whatever its original line endings.
            fileContent.append("\r\n")
        }
        return fileContent
    } catch (e: Throwable) {
        throw e
    }
}


fun writeFile(filePath: String, content: String, append: Boolean): Boolean {
    if (content.isEmpty()) {
        return false
    }
    try {
        // The result of makeDirs is ignored; a folder that can't be made shows up as an
        // IOException from createNewFile and a false return.
        makeDirs(filePath)
        val file = File(filePath)
        if (!file.exists()) {
            file.createNewFile()
        }
        if (append) file.appendText(content) else file.writeText(content)
        return true
    } catch (e: IOException) {
     return false
    }
}



private fun getFolderName(filePath: String): String {
    if (filePath.isEmpty()) {
        return filePath
    }

    val separatorIndex = filePath.lastIndexOf(File.separator)
    // For /a/b.txt this gives /a; a bare file name gives an empty string, so makeDirs creates
    // nothing.
    return if (separatorIndex == -1) "" else filePath.substring(0, separatorIndex)
}



private fun makeDirs(filePath: String): Boolean {
    val folderName = getFolderName(filePath)
    if (folderName.isEmpty()) {
        return false
    }

    val folder = File(folderName)
    return if (folder.exists()) {
        true
    } else folder.mkdirs()
}
