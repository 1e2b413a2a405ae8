package com.dradedex.liquibase.ext.checks.output;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Writes a report as JSON, through SnakeYAML's flow style with quoted text. A class tag may stand
 * before an object; the caller strips it.
 */
public class FormattedChecksOutputSerializer {

    public String serialize(Object model, boolean pretty) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setPrettyFlow(pretty);
        options.setWidth(Integer.MAX_VALUE);
        Representer representer = new Representer(options) {
            {
                this.representers.put(String.class, data -> representScalar(Tag.STR, (String) data, DumperOptions.ScalarStyle.DOUBLE_QUOTED));
            }
        };
        return new Yaml(representer, options).dump(model);
    }
}
