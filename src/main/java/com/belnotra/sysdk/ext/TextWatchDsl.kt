/*
 * Adapts TextWatcher to a builder style: each setter function stores a lambda in the matching
 * nullable property, and each TextWatcher callback invokes that lambda if one was set, otherwise
 * doing nothing. Setting the same callback twice keeps only the last lambda.
 */
package com.belnotra.sysdk.ext

import android.text.Editable
import android.text.TextWatcher

class TextWatchDsl : TextWatcher {

    /**
     * The property shares its name with the setter function and the override; callers may also
     * assign it directly, including to null to stop the callback.
     */
    var afterTextChanged: ((Editable?) -> Unit)? = null

    fun afterTextChanged(method: (Editable?) -> Unit) {
        afterTextChanged = method
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.apply {
            this.invoke(s)
        }
    }

    var beforeTextChanged: ((CharSequence?, start: Int, count: Int, after: Int) -> Unit)? =
        null

    fun beforeTextChanged(method: (CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        beforeTextChanged = method
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.apply {
            this.invoke(s, start, count, after)
        }
    }

    var onTextChanged: ((CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null

    fun onTextChanged(method: (CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        onTextChanged = method
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.apply {
            this.invoke(s, start, before, count)
        }
    }

}
