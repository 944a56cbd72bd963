/*
 * Uploads one local file in three steps: precreate, block uploads and create. All three send the
 * same URL-encoded JSON list of block MD5s, and the upload id from precreate ties the later steps
 * together. Every request goes through execute(), which throws on a non-2xx reply; checkErrno()
 * adds a throw when the body's errno is not 0.
 */
package app.netdisk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a file to the Baidu netdisk with the three steps of the xpan upload API: precreate,
 * upload of each 4 MB block (superfile2) and create. Runs on the calling thread; a failed step
 * throws.
 */
public final class BaiduNetdiskUploader {
    /**
     * 4 MiB = 4,194,304 bytes per block.
     */
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * One client is shared by every upload.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Uploads file to remotePath, which the callers pass URL-encoded
     * ("/apps/<app_name>/…/<file>"). An existing file of that path is overwritten.
     */
    public final void upload(String accessToken, File file, String remotePath) throws IOException, JSONException {
        long size = file.length();
        // The whole file is held in memory as blocks.
        ArrayList<byte[]> blocks = readBlocks(file);
        JSONArray md5List = new JSONArray();
        for (byte[] block : blocks) {
            // The MD5s are listed in block order, which must match partseq below.
            md5List.put(md5(block));
        }
        // For example, two blocks give ["<md5 0>","<md5 1>"], which is then URL-encoded for the
        // form.
        String blockList = URLEncoder.encode(md5List.toString(), "UTF-8");

        // 1. precreate: the netdisk answers with an upload id.
        JSONObject precreate = postForm("https://pan.baidu.com/rest/2.0/xpan/file?method=precreate&access_token=" + accessToken,
                "path=" + remotePath + "&size=" + size + "&isdir=0&autoinit=1&rtype=3&block_list=" + blockList);
        checkErrno(precreate, "precreate");
        // Both the block uploads and create need this id.
        String uploadId = precreate.getString("uploadid");

        // 2. upload every block as a temporary file part.
        for (int partseq = 0; partseq < blocks.size(); partseq++) {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(blocks.get(partseq), MediaType.parse("application/octet-stream")))
                    .build();
            // partseq counts from 0, the index of the block in block_list.
            String url = "https://d.pcs.baidu.com/rest/2.0/pcs/superfile2?method=upload&access_token=" + accessToken
                    + "&type=tmpfile&path=" + remotePath + "&uploadid=" + uploadId + "&partseq=" + partseq;
            JSONObject part = execute(new Request.Builder().url(url).post(body).build());
            // A part counts as stored only when its reply has an md5 and no error_code.
            if (part.has("error_code") || !part.has("md5")) {
                throw new IOException("upload part " + partseq + " failed: " + part);
            }
        }

        // 3. create: joins the blocks into the file.
        JSONObject create = postForm("https://pan.baidu.com/rest/2.0/xpan/file?method=create&access_token=" + accessToken,
                "path=" + remotePath + "&size=" + size + "&isdir=0&rtype=3&uploadid=" + uploadId + "&block_list=" + blockList);
        // create must repeat the same size and block_list that precreate sent.
        checkErrno(create, "create");
    }

    private static JSONObject postForm(String url, String form) throws IOException, JSONException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(form, FORM)).build());
    }

    private static JSONObject execute(Request request) throws IOException, JSONException {
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check, so a failing reply's text goes into the
            // exception.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + body);
            }
            return new JSONObject(body);
        }
    }

    private static void checkErrno(JSONObject reply, String step) throws IOException {
        // A reply without errno counts as -1, so it is treated as a failure.
        int errno = reply.optInt("errno", -1);
        if (errno != 0) {
            throw new IOException(step + " failed: errno=" + errno + " " + reply);
        }
    }

    /** The file in blocks of 4 MB, the last one shorter; an empty file is one empty block. */
    private static ArrayList<byte[]> readBlocks(File file) throws IOException {
        ArrayList<byte[]> blocks = new ArrayList<>();
        try (InputStream input = new FileInputStream(file)) {
            long left = file.length();
            do {
                // The cast is within range because the value never exceeds BLOCK_SIZE. For a
                // 10,485,760-byte file this gives 4,194,304, 4,194,304, then 2,097,152. For an
                // empty file the do-while runs once with a 0-byte block.
                byte[] block = new byte[(int) Math.min(BLOCK_SIZE, left)];
                int off = 0;
                while (off < block.length) {
                    // read() may return fewer bytes than asked for, so the loop keeps going until
                    // the block is full.
                    int read = input.read(block, off, block.length - off);
                    if (read == -1) {
                        throw new IOException("file shorter than expected: " + file);
                    }
                    off += read;
                }
                blocks.add(block);
                left -= block.length;
            } while (left > 0);
        }
        return blocks;
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            // Sign 1 keeps the number positive, and %032x pads leading zeros to 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }
}
