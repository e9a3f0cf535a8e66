package app.rowkeys;

import androidx.annotation.XmlRes;

/**
 * Receives the row additions and removals that IdRowAction and NamedRowAction request.
 */
public interface RowChangeListener {

    void addRows(@XmlRes int xmlRes);

    void removeByName(String name);

    void removeById(int id);

    void insertRow(int id, @XmlRes int xmlRes);

}
