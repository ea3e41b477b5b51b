/*
 * Signs a user in to Firebase Authentication with a Google ID token or a Facebook access token,
 * reports the result through caller callbacks, and signs out, all on one default FirebaseAuth
 * instance. Both sign-in methods follow one path: build a provider credential, call
 * signInWithCredential, and on success force-refresh the user's ID token only to log it masked.
 */
package cz.alrevia.firebasewrappersdk

import android.util.Log
import com.facebook.AccessToken
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

private const val TAG = "FirebaseAuthenticationService"

class FirebaseAuthenticationService {
    private var auth: FirebaseAuth = Firebase.auth

    fun firebaseAuthWithGoogle(idToken: String, onSuccess: () -> Unit, onCancel: (String?) -> Unit) {
        val credential =
            GoogleAuthProvider.getCredential(idToken, null)
        // On failure the listener calls onCancel with the exception's localized message, which can
        // be null; each completed sign-in runs exactly one of onSuccess and onCancel.
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task: Task<AuthResult> ->
                if (task.isSuccessful) {
                    // The refreshed token is fetched asynchronously and only logged; onSuccess
                    // below runs as soon as this request is started, without waiting for it.
                    task.result.user?.getIdToken(true)?.addOnCompleteListener { it: Task<GetTokenResult> ->
                        if (it.isSuccessful) {
                            val idToken = it.result.token!!
                            Log.i(
                                TAG,
                                "firebaseAuthWithGoogle returned token: " + maskToken(idToken)
                            )
                        }
                    }
                    onSuccess()
                } else onCancel(task.exception?.localizedMessage)
            }
    }

    fun firebaseAuthWithFacebook(
        accessToken: AccessToken,
        onSuccess: () -> Unit,
        onCancel: (String?) -> Unit
    ) {
        val credential =
            FacebookAuthProvider.getCredential(accessToken.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task: Task<AuthResult> ->
                if (task.isSuccessful) {
                    task.result.user?.getIdToken(true)?.addOnCompleteListener { it: Task<GetTokenResult> ->
                        if (it.isSuccessful) {
                            val idToken = it.result.token!!
                            Log.i(
                                TAG,
                                "firebaseAuthWithFacebook returned token: " + maskToken(idToken)
                            )
                        }
                    }
                    onSuccess()
                } else onCancel(task.exception?.localizedMessage)
            }
    }

    /**
     * Signs the current user out of the same FirebaseAuth instance that both sign-in methods use.
     */
    fun singOut() {
        auth.signOut()
    }

    // Replaces every character except the last four with '*'
    private fun maskToken(token: String): String {
        // For example "abcdefgh" becomes "****efgh"; a token of four characters or fewer has no
        // match and is returned unchanged.
        return token.replace(".(?=.{4})".toRegex(), "*")
    }
}
