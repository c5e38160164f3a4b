/*
 * Builds one insert intent for the system contacts app. Name, phone, e-mail and a one-line address
 * go in as standard extras. A data row list adds the structured postal address, plus a website row
 * when one is given. The user confirms or edits the entry in that app.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract

/**
 * Opens the contacts app's insert screen, filled with an entry's name, phone, e-mail, web address
 * and postal address.
 */
class ContactEntities {

    /**
     * Every string must be non-null. Empty phone or e-mail values are still put into the intent.
     */
    fun addContactEntries(
        activity: Activity, telephone: String, email: String, web: String, location: String,
        name: String, street: String, town: String, zip: String
    ) {
        val intent = Intent(ContactsContract.Intents.Insert.ACTION)
        intent.type = ContactsContract.RawContacts.CONTENT_TYPE
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, telephone)
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
        // The address is given twice: here as a single line, and below split into street, city and
        // postcode.
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, location)
        val rows = ArrayList<ContentValues>()
        // The website row is added only when web is non-empty. The postal row always follows, even
        // when its parts are empty.
        if (web.isNotEmpty()) {
            rows.add(ContentValues().apply {
                put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                put(ContactsContract.CommonDataKinds.Website.URL, web)
            })
        }
        rows.add(ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street)
            put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, town)
            put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip)
        })
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows)
        // If no app handles the insert action, startActivity throws an ActivityNotFoundException
        // to the caller.
        activity.startActivity(intent)
    }
}
