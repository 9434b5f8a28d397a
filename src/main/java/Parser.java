/*
 * Downloads a JSON list of IP ranges, takes every non-empty prefix, removes duplicates and writes
 * the prefixes twice: as a plain list and as a pretty-printed JSON rule set. The main method runs
 * clean, download and parse in that order. All three steps share the file paths fixed in the
 * working directory at class load. Any failure is logged and rethrown wrapped.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class Parser {

    /**
     * Read once when the class loads, so an override must be passed as a JVM system property at
     * startup.
     */
    private static final String URL_IP_RANGES = System.getProperty("ip.ranges.url", "https://ip-ranges.amazonaws.com/ip-ranges.json");
    private static final String IP_RANGES_JSON = System.getProperty("user.dir") + File.separator + "ip-ranges.json";
    private static final String SUBNETS_JSON = System.getProperty("user.dir") + File.separator + "subnets.json";
    private static final String SUBNETS_LST = System.getProperty("user.dir") + File.separator + "subnets.lst";

    public static void main(String[] args) {
        try {
            log.info("Clean");
            // Deleting first means that if a later step throws, no output from an earlier run is
            // left beside the failure.
            clean();
            log.info("Download");
            download();
            log.info("Parse");
            parse();
            log.info("Complete");
        } catch (Exception e) {
            log.error("Parse error", e);
            // Rethrown so the process exits with a failure status.
            throw new IllegalStateException("Parse error", e);
        }
    }

    private static void clean() throws Exception {
        Files.deleteIfExists(Paths.get(IP_RANGES_JSON));
        Files.deleteIfExists(Paths.get(SUBNETS_JSON));
        Files.deleteIfExists(Paths.get(SUBNETS_LST));
    }

    private static void download() throws Exception {
        URL source = URI.create(URL_IP_RANGES).toURL();
        File destination = new File(IP_RANGES_JSON);
        // Ten seconds is 10000 ms, used as both the connect and the read timeout.
        int timeout = (int) Duration.ofSeconds(10).toMillis();
        FileUtils.copyURLToFile(source, destination, timeout, timeout);
    }

    private static void parse() throws Exception {
        // Opening the writer creates or truncates subnets.json before parsing, so a parse error
        // leaves that file empty.
        try (Reader reader = new FileReader(IP_RANGES_JSON);
             Writer writer = new FileWriter(SUBNETS_JSON)
        ) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            IpRanges ipRanges = gson.fromJson(reader, IpRanges.class);
            log.info(ipRanges.getCreateDate());

            List<String> ipCidr = new LinkedList<>();
            List<Prefix> prefixes = ipRanges.getPrefixes();
            // Aborting here means subnets.lst is never written.
            if (prefixes == null || prefixes.isEmpty()) {
                throw new NoSuchFieldException("Prefixes is empty!");
            }

            for (Prefix prefix : prefixes) {
                String ipPrefix = prefix.getIpPrefix();
                if (StringUtils.isNotEmpty(ipPrefix)) {
                    ipCidr.add(ipPrefix);
                }
            }
            log.info("IP Cidr size: {}", ipCidr.size());
            // Keeps the first occurrence in order, so [a, b, a] becomes [a, b]; the result is
            // unmodifiable.
            ipCidr = ipCidr.stream().distinct().toList();
            log.info("Merged IP Cidr size: {}", ipCidr.size());

            // Writes one prefix per line in UTF-8.
            Files.write(Paths.get(SUBNETS_LST), ipCidr);

            Rule rule = new Rule();
            rule.setIpCidr(ipCidr);
            RuleSet ruleSet = new RuleSet();
            ruleSet.setRules(Collections.singletonList(rule));

            writer.write(gson.toJson(ruleSet, RuleSet.class));
        }
    }

}
