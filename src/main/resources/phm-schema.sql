CREATE TABLE IF NOT EXISTS t_phm_task_table (
    ftriggernumber VARCHAR(100) PRIMARY KEY,
    ftablename VARCHAR(100) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_phm_table_diff (
    fid BIGINT AUTO_INCREMENT PRIMARY KEY,
    ftablename VARCHAR(100) NOT NULL,
    fmodifyfields VARCHAR(4000),
    fcreatetime TIMESTAMP
);
