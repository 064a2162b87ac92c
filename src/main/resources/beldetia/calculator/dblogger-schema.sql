-- The tables DBLogger reads and writes: a selection is a molecule chosen for a test run, and
-- each logged message of a calculation on it is a row of log_messages.
CREATE TABLE IF NOT EXISTS selections (
    id INT AUTO_INCREMENT PRIMARY KEY,
    molecule_id VARCHAR(255) NOT NULL,
    test_run_id INT NOT NULL,
    UNIQUE KEY selection_of_run (molecule_id, test_run_id)
);

CREATE TABLE IF NOT EXISTS log_messages (
    id INT AUTO_INCREMENT PRIMARY KEY,
    selection_id INT NOT NULL,
    command TEXT,
    level VARCHAR(16) NOT NULL,
    message TEXT,
    test_run_id INT NOT NULL,
    FOREIGN KEY (selection_id) REFERENCES selections (id)
);
