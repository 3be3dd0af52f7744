/*
 * Reads RabbitMQ settings for the "mmc" region from a system property into one lazily created
 * instance, then uses them to query the RabbitMQ management HTTP API. getInst parses the property
 * text as Java Properties, works out the management port, decodes the password and stores host,
 * user and vhost. The instance methods build a basic-auth HTTP client from those fields, page
 * through the queues whose names share the control queue's prefix and delete each that the skip
 * test lets through, pausing a second before the next page is read. Setup and HTTP I/O failures are
 * rethrown as KDBizException carrying the localized "MQ异常" message, while failures while closing a
 * client or a response are only logged.
 */
package kd.mmc.phm.mservice.framework.mq.rabbit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.Encrypters;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.rabbit.ChannelFactory;
import kd.bos.mq.support.QueueManager;
import kd.bos.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class RabbitMQEnvProvider {
    /**
     * Used only to log failures while closing HTTP clients or responses.
     */
    private static final Log logger = LogFactory.getLog(RabbitMQEnvProvider.class);

    //rabbit环境配置
    private static RabbitMQEnvProvider INST = null;

    private String host;
    /**
     * Default management port, kept when the settings have no usable "port" entry.
     */
    private Integer port = 15672;
    private String user;
    /**
     * Holds the decoded password, which buildClient sends as the basic-auth secret.
     */
    private String passwd;

    // rabbitmq vhost
    private String vhost;

    /**
     * Static and synchronized, so only one thread parses the settings; once INST is set it is
     * returned as is, and later changes to the system property are not read again.
     */
    synchronized public static RabbitMQEnvProvider getInst() {
        if(INST != null) {
            return INST;
        }

        String serverKey = ChannelFactory.getRegionServerKey("mmc");
        // If this property is unset, the StringReader constructor below throws
        // NullPointerException outside the try block, so that case is not wrapped in
        // KDBizException.
        String serverInfo = System.getProperty(serverKey);

        // INST is only set once every setting is read, so a failed call leaves it unset.
        RabbitMQEnvProvider inst = new RabbitMQEnvProvider();

        Properties prop = new Properties();
        StringReader reader = new StringReader(serverInfo);

        try {
            // The property text is read as key=value lines, for example host, port, user, password
            // and vhost entries.
            prop.load(reader);

            inst.host = Objects.requireNonNull(prop.getProperty("host"), "host can't be empty.");

            // 管理端口 = 连接端口 + 10000
            String str = prop.getProperty("port");
            if (str != null && str.trim().length() > 0) {
                // The management port is the connection port plus 10000, so port=5672 gives 15672;
                // a non-numeric value throws NumberFormatException, which the catch wraps.
                inst.port = Integer.parseInt(str.trim()) + 10000;
            }

            inst.user = Objects.requireNonNull(prop.getProperty("user"), "user can't be empty.");

            str = prop.getProperty("password");
            str = Objects.requireNonNull(str, "password can't be empty.");
            // The stored password is decoded here, so passwd holds the form that is sent in
            // requests.
            inst.passwd = Encrypters.decode(str);

            inst.vhost = Objects.requireNonNull(prop.getProperty("vhost"), "vhost can't be empty.");

            str = prop.getProperty("rpc.timeout", "60000");

            str = prop.getProperty("connection.timeout", "3000");
        } catch(Exception e) {
            // Every failure here, including the requireNonNull messages for missing keys, becomes
            // a KDBizException whose message argument is e.getMessage().
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("MQ异常：%s", "RabbitMQEnvProvider_0", "mmc-phm-mservice")), e.getMessage());
        }

        INST = inst;
        return INST;
    }

    public void clearUnRelatedQueues() {
        String calcQueueName = QueueManager.getRealQueueName("mmc", "kd.mmc.phm.phm_ctrl_queue");

        /*
        调试模式下，当前队列名以 .[tag] 结尾，去掉tag后作为前缀进行匹配
         */
        String prefix = calcQueueName;
        String queueTag = System.getProperty("mq.debug.queue.tag");
        if(!StringUtils.isEmpty(queueTag)) {
            // With tag "t1", the real queue name is expected to end in ".t1", so the last tag
            // length plus one characters are cut off; a name that lacks that ending would be cut
            // wrongly.
            prefix = prefix.substring(0, prefix.length() - queueTag.length() - 1);
        }

        // The client is closed in the finally block whether the paging loop ends normally or
        // throws.
        CloseableHttpClient client = buildClient();

        try {
            // -1 marks that page_count has not been read yet; if the first response gives 3, the
            // do-while runs three times (3, then 2, then 1 before --count reaches 0), while 0
            // still runs once, and a missing page_count fails when the null is unboxed.
            int count = -1;
            do {
                if(count > 0) {
                    waitSec();
                }
                String str = getQueues(client, prefix, queueTag, 1);
                JSONObject page = JSON.parseObject(str);
                JSONArray queues = page.getJSONArray("items");

                if(count < 0) {
                    count = page.getInteger("page_count");
                }

                for(int i = 0; i < queues.size(); ++i) {
                    JSONObject queue = queues.getJSONObject(i);
                    String name = queue.getString("name");
                    Integer cCount = queue.getInteger("consumers");

                    // The equals call comes first and is safe with a null name; a queue is skipped
                    // if it is the current queue, unnamed, outside the prefix, or has no or zero
                    // consumers.
                    if(calcQueueName.equals(name) || name == null || !name.startsWith(prefix) || cCount == null || cCount == 0) {
                        continue;
                    }
                    // The queue found is deleted, so reading page 1 again gives the queues after it.
                    execute(client, new HttpDelete("http://" + this.host + ":" + this.port + "/api/queues/" + encode(this.vhost) + "/" + name));
                }
            } while(--count > 0);
        } finally {
            if(null != client) {
                try {
                    client.close();
                } catch (IOException e) {
                    logger.error("MQ异常", e);
                }
            }
        }
    }

    /**
     * Credentials are scoped to the management host and port, so basic auth is only offered to
     * that endpoint.
     */
    private CloseableHttpClient buildClient() {
        try {
            BasicCredentialsProvider bp = new BasicCredentialsProvider();
            bp.setCredentials(new AuthScope(host, port),
                    new UsernamePasswordCredentials(user, passwd));
            return HttpClients.custom().setDefaultCredentialsProvider(bp).build();
        }catch(Exception e) {
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("MQ异常：%s", "RabbitMQEnvProvider_0", "mmc-phm-mservice")), e.getMessage());
        }
    }

    private String getQueues(CloseableHttpClient httpClient, String regexFilter, String queueTag, int page) {
        // Queues are listed per vhost through the management API path /api/queues/{vhost}, with the
        // vhost encoded, so the default vhost "/" is sent as %2F.
        String url = "http://" + this.host + ":" + this.port + "/api/queues/" + encode(this.vhost);

        // For prefix "a.q" and tag "t" the filter is name=a.q.*.t; with use_regex=true the dots
        // are regex wildcards, and each page holds at most 100 queues.
        url += "?use_regex=true&pagination=true&page_size=100&name=" + regexFilter + ".*"
                + (StringUtils.isEmpty(queueTag) ? "" : "." + queueTag) +
                "&page=" + page;
        return execute(httpClient, new HttpGet(url));
    }

    /**
     * Encodes one URL path segment, so a "/" in it is sent as %2F and a space as %20.
     */
    private static String encode(String pathSegment) {
        return URLEncoder.encode(pathSegment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private String execute(CloseableHttpClient httpClient, HttpRequestBase request) {
        CloseableHttpResponse response = null;
        String result = "";
        try {
            // Connecting and taking a pooled connection may each take up to 35 seconds, and
            // reading the reply up to 60 seconds.
            RequestConfig requestConfig = RequestConfig.custom().
                    setConnectTimeout(35000).setConnectionRequestTimeout(35000)
                    .setSocketTimeout(60000).build();
            request.setConfig(requestConfig);

            response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            // The body is returned whatever the HTTP status, so an error reply reaches the caller
            // as plain text.
            result = entity == null ? "" : EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("MQ异常：%s", "RabbitMQEnvProvider_0", "mmc-phm-mservice")), e.getMessage());
        } catch (IOException e) {
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("MQ异常：%s", "RabbitMQEnvProvider_0", "mmc-phm-mservice")), e.getMessage());
        } finally {
            if(null != response) {
                try {
                    response.close();
                } catch (IOException e) {
                    logger.error("MQ异常", e);
                }
            }
        }

        return result;
    }

    /**
     * Pauses one second; an interruption is rethrown as KDBizException instead of being swallowed.
     */
    private void waitSec() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("MQ异常：%s", "RabbitMQEnvProvider_0", "mmc-phm-mservice")), e.getMessage());
        }
    }
}
