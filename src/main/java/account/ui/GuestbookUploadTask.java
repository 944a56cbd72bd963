/*
 * Posts a guestbook entry as a multipart form on a background thread. The phone number, email and
 * content go as UTF-8 text parts, and the log file goes as a binary part. On a status below 300 it
 * deletes the log file, shows a success message and posts a UiTask for its owner to the UI thread.
 * On any exception it logs the error, shows a failure message and re-enables the owner's submit
 * button.
 */
package account.ui;

import com.lorneno.remotecamera.my.GuestbookActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;

import logging.Logger2;
import app.media.CommonUtils;

public final class GuestbookUploadTask implements Runnable {
    public final GuestbookClickListener owner;
    public final String url;
    public final String mobileNumber;
    public final String email;
    public final String content;
    public final String filePath;

    public GuestbookUploadTask(GuestbookClickListener owner, String url, String mobileNumber, String email,
                               String content, String filePath) {
        this.owner = owner;
        this.url = url;
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.content = content;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        GuestbookActivity activity = owner.activity;
        try {
            // Declares the text parts as UTF-8 text/plain so non-ASCII content such as Chinese
            // text keeps its characters.
            ContentType TEXT_PLAIN = ContentType.create("text/plain", Charset.forName("UTF-8"));
            // A new client is created for each submission.
            CloseableHttpClient client = HttpClients.createDefault();
            HttpPost request = new HttpPost(url);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addTextBody("mobilenumber", mobileNumber, TEXT_PLAIN);
            builder.addTextBody("email", email, TEXT_PLAIN);
            builder.addTextBody("content", content, TEXT_PLAIN);
            // A missing file makes FileInputStream throw FileNotFoundException, which goes to the
            // catch block, so no entry is posted without the log.
            File file = new File(filePath);
            // The binary part is named log4jfile and carries the file's own name as its filename.
            builder.addBinaryBody("log4jfile", new FileInputStream(file), ContentType.APPLICATION_OCTET_STREAM, file.getName());
            request.setEntity(builder.build());
            // The response body is read and discarded. An exception or an error status counts as failure.
            org.apache.hc.core5.http.ClassicHttpResponse response = client.execute(request);
            EntityUtils.toString(response.getEntity(), "UTF-8");
            // Statuses of 300 and above, such as a 302 or a 500, become an IOException so they
            // take the same failure path as network errors.
            if (response.getCode() >= 300) throw new java.io.IOException("HTTP " + response.getCode());
            // The log is removed only after the server has accepted it. On failure it stays for
            // the next attempt.
            file.delete();
            CommonUtils.showMessageOnUiThread(activity, "留言提交成功！");
            // run executes on the executor thread, so the follow-up work is posted with
            // runOnUiThread to reach the views.
            activity.runOnUiThread(new com.bumptech.glide.UiTask(13, owner));
        } catch (Exception e) {
            // The user is told, and the button is enabled again for another try.
            Logger2.logError(activity.logTag, e.getMessage(), activity);
            CommonUtils.showMessageOnUiThread(activity, "留言提交失败，请稍后重试！");
            activity.runOnUiThread(() -> activity.submitButton.setEnabled(true));
        }
    }
}
