/*
 * Shows the OTP URI passed in the launching intent as a QR code and lets the user copy the text,
 * share the QR image or close. To share, the bitmap is first written into shared image storage:
 * through MediaStore on Android Q and later, or through insertImage below Q once the storage
 * permission is granted. The stored URI is then sent through an ACTION_SEND chooser. Every stored
 * URI is kept in pendingUris and deleted on the next share, in onStart and in onDestroy. Request
 * code 1001 links the permission request in shareBitmap to the retry in
 * onRequestPermissionsResult.
 */
package com.valmeto.authenticator

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import app.otpkey.ui.ActionClickListener
import databinding.ActivityExportBinding
import java.io.FileOutputStream
import app.otpkey.ui.BaseOtpActivity

class ExportActivity : BaseOtpActivity() {
    private val tag: String = "ExportActivity"
    private lateinit var binding: ActivityExportBinding
    /**
     * Content URIs of images this activity inserted for sharing, kept until deleteTempUris removes
     * them.
     */
    private val pendingUris: ArrayList<Uri> = ArrayList()

    /**
     * Deletes each recorded row through the content resolver, logging its path, then empties the
     * list so no URI is deleted twice.
     */
    fun deleteTempUris() {
        for (uri in pendingUris) contentResolver.delete(uri, null, null).also { Log.e(tag, "path:${uri.path}") }
        pendingUris.clear()
    }

    /**
     * imageUri stays null when the permission still has to be requested or the insert returns
     * nothing, and then no chooser is shown.
     */
    fun shareBitmap(bitmap: Bitmap) {
        deleteTempUris()
        var imageUri: Uri? = null

        // From Q onward no storage permission is needed; the row is inserted with IS_PENDING set
        // to 1 so other apps do not see a half-written file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val okValues = ContentValues().apply {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/OTPKEY")
                put(MediaStore.MediaColumns.DISPLAY_NAME, "otpkeyqr.jpg")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val okUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            imageUri = contentResolver.insert(okUri, okValues)
            imageUri?.let { uri ->
                contentResolver.openFileDescriptor(uri, "w", null)!!.use {
                    FileOutputStream(it.fileDescriptor).use { outStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream)
                    }
                }
                // Clearing the values first makes the update change only IS_PENDING, which
                // publishes the finished file.
                okValues.clear()
                okValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, okValues, null, null)
            }
        } else {
            // Below Q the write needs WRITE_EXTERNAL_STORAGE; when it is missing, the request is
            // made and this call shares nothing.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1001)
            } else {
                val storedPath = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "OTPKEY", null)
                imageUri = storedPath.toUri()
            }
        }


        if (null != imageUri) {
            val okIntent = Intent()
            okIntent.action = Intent.ACTION_SEND
            okIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            okIntent.setDataAndType(imageUri, contentResolver.getType(imageUri))
            okIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            // The URI is recorded before the chooser opens so later cleanup can find it.
            pendingUris.add(imageUri)
            startActivity(
                Intent.createChooser(
                    okIntent,
                    getString(R.string.share_to_app)
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = layoutInflater.inflate(R.layout.activity_export, null, false)
        // a view missing from the layout fails with its resource name
        val missingView = { id: Int -> NullPointerException("Missing required view with ID: ".plus(content.resources.getResourceName(id))) }
        // Each required view is looked up and checked before the binding is built; a missing one
        // throws through missingView.
        binding = ActivityExportBinding(
            content as ConstraintLayout,
            content.findViewById<Button>(R.id.copyImageButton) ?: throw missingView(R.id.copyImageButton),
            content.findViewById<Button>(R.id.copyTextButton) ?: throw missingView(R.id.copyTextButton),
            content.findViewById<Button>(R.id.doneButton) ?: throw missingView(R.id.doneButton),
            content.findViewById<ImageView>(R.id.qrcode_imageview) ?: throw missingView(R.id.qrcode_imageview))
        
        setContentView(binding.root)
        
        val otpuri = intent.getStringExtra("otpuri")
        val barcodeWriter = QRCodeWriter()
        // The pixel loop reads the matrix's own width and height rather than assuming 512.
        val matrix = barcodeWriter.encode(otpuri, BarcodeFormat.QR_CODE, 512, 512)
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row: with width 512, module (3, 2) lands at index 2 * 512 + 3 =
        // 1027.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.get(x, y)) { Color.BLACK } else { Color.WHITE }
            }
        }
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The stride equals width because each row in pixels is exactly width entries long.
        bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        binding.qrcodeImageview.setImageBitmap(bmp)
        binding.doneButton.setOnClickListener { finish() }
        binding.copyTextButton.setOnClickListener(ActionClickListener(this, otpuri, 0))
        // Shares the same bitmap that is shown on screen.
        binding.copyImageButton.setOnClickListener { shareBitmap(bmp) }
    }

    override fun onDestroy() {
        deleteTempUris()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 is the code that shareBitmap uses for its storage permission request.
        if (requestCode == 1001) {
            // An interrupted request comes back with no results and counts as cancelled.
            if (grantResults.isEmpty()) {
                return
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The callback carries no bitmap, so it is read back from the image view;
                // setImageBitmap in onCreate makes the drawable a BitmapDrawable.
                val drawable = binding.qrcodeImageview.drawable as BitmapDrawable
                val bitmap = drawable.bitmap
                shareBitmap(bitmap)
            } else {
                showMessage(getString(R.string.denied_access_file))
            }
        }
    }

    /**
     * onStart also runs when the user comes back from the share chooser, so images from an earlier
     * share are removed then.
     */
    override fun onStart() {
        super.onStart()
        deleteTempUris()
    }
}
