import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * One rule of subnets.json, holding the CIDRs.
 */
@Data
public class Rule {

    @SerializedName("ip_cidr")
    private List<String> ipCidr;

}
