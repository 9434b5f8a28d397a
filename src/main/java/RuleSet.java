import java.util.List;

import lombok.Data;

/**
 * The rule set written to subnets.json.
 */
@Data
public class RuleSet {

    private List<Rule> rules;

}
