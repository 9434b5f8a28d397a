import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One entry of the IPv4 prefixes in ip-ranges.json.
 */
@Data
public class Prefix {

    @SerializedName("ip_prefix")
    private String ipPrefix;

}
