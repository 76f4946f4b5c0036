package com.app.indiavpn.inapp_purchase

import android.util.Base64
import com.android.billingclient.api.Purchase
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object Security {
    /**
     * The app's base64 Play licence key (Play Console > Monetisation setup). It belongs to the
     * app's owner and is not in the sources: while it is empty, no purchase verifies.
     */
    private const val BASE_64_ENCODED_PUBLIC_KEY = ""

    fun isSignatureValid(purchase: Purchase): Boolean {
        return verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature)
    }

    private fun verifyPurchase(base64PublicKey: String, signedData: String?, signature: String?): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isNullOrEmpty() || signature.isNullOrEmpty()) {
            return false
        }
        return try {
            val keySpec = X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec))
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }
}
