// Stand-in for Firebase's Kotlin entry object (not served).
package com.google.firebase.ktx

object Firebase
