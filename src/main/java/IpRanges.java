import java.util.List;

import lombok.Data;

/**
 * The top level of ip-ranges.json; Parser reads its createDate and its IPv4 prefixes.
 */
@Data
public class IpRanges {

    private String createDate;
    private List<Prefix> prefixes;

}
