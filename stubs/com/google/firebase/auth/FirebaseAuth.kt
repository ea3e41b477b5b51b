// Stand-in for Firebase Authentication, which no reachable registry serves. It signs in locally,
// with no server: the user and its ID token derive from the credential's token.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AuthCredential(val provider: String, val token: String?)

object GoogleAuthProvider {
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", idToken ?: accessToken)
}

object FacebookAuthProvider {
    fun getCredential(accessToken: String) = AuthCredential("facebook.com", accessToken)
}

class GetTokenResult(val token: String?)

class AuthResult(val user: FirebaseUser?)

class FirebaseUser(private val idToken: String) {
    /**
     * forceRefresh is ignored here, unlike Firebase, which fetches a fresh token when it is true.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}

class FirebaseAuth {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (credential.token.isNullOrBlank()) {
            return Tasks.forException(IllegalArgumentException("The ${credential.provider} credential has no token."))
        }
        val user = FirebaseUser("${credential.provider}.${credential.token}")
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }
}
