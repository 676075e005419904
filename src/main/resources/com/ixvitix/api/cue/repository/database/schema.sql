-- PostgreSQL schema of the media server's cue database (ixvitix_db), as the JDBC cue DAOs use it.
-- Load it as role picmedia: the owner of the tables may switch their triggers
-- (JdbcAuxiliaryDao), and holds every privilege that JdbcAuxiliaryDao.getPrivileges reads from
-- information_schema.role_table_grants.

CREATE TABLE cue (
    id              serial PRIMARY KEY,
    cue_number      integer NOT NULL,
    name            text,
    wait_time       bigint NOT NULL,
    fade_time       bigint NOT NULL,
    hold_time       bigint NOT NULL,
    transition_type integer NOT NULL,
    macro           text
);

CREATE TABLE cueparameter (
    id              serial PRIMARY KEY,
    cue_id          integer NOT NULL REFERENCES cue (id) ON DELETE CASCADE,
    fqpn            text NOT NULL,
    wait_time       bigint,
    fade_time       bigint,
    value           text,
    transition_type integer,
    UNIQUE (cue_id, fqpn)
);

CREATE TABLE cuestack (
    id           serial PRIMARY KEY,
    stack_number integer NOT NULL,
    name         text,
    entry_macro  text,
    exit_macro   text
);

-- The foreign key on cue_id keeps its default name cuestackentry_cue_id_fkey and has no cascade:
-- JdbcCueDao reports its violation as CueIsInUseException.
CREATE TABLE cuestackentry (
    id                       serial PRIMARY KEY,
    stack_id                 integer NOT NULL REFERENCES cuestack (id) ON DELETE CASCADE,
    id_major                 integer NOT NULL,
    id_minor                 integer NOT NULL,
    name                     text,
    cue_id                   integer NOT NULL REFERENCES cue (id),
    trigger_type             integer NOT NULL,
    trigger_time             bigint NOT NULL,
    trigger_interval         bigint NOT NULL,
    trigger_event_type       integer NOT NULL,
    trigger_event_source     text,
    trigger_event_parameters text,
    UNIQUE (stack_id, id_major, id_minor)
);

-- Schedules of a cue stack entry; day_of_week holds seven 0/1 characters, Monday first.
CREATE TABLE cuedatetrigger (
    id           serial PRIMARY KEY,
    cse_id       integer NOT NULL REFERENCES cuestackentry (id) ON DELETE CASCADE,
    suppress     boolean NOT NULL,
    start_ts     timestamp,
    end_ts       timestamp,
    year         integer,
    month        integer,
    day_of_month integer,
    day_of_week  varchar(7) NOT NULL,
    script       text
);

-- Each change of a row is announced on a channel named after its table, with the operation.
CREATE FUNCTION db_notify() RETURNS trigger AS $$
BEGIN
    PERFORM pg_notify(TG_TABLE_NAME, TG_OP);
    RETURN NULL;
END
$$ LANGUAGE plpgsql;

CREATE TRIGGER db_notify_cue AFTER INSERT OR UPDATE OR DELETE ON cue
    FOR EACH ROW EXECUTE FUNCTION db_notify();
CREATE TRIGGER db_notify_cueparameter AFTER INSERT OR UPDATE OR DELETE ON cueparameter
    FOR EACH ROW EXECUTE FUNCTION db_notify();
CREATE TRIGGER db_notify_cs AFTER INSERT OR UPDATE OR DELETE ON cuestack
    FOR EACH ROW EXECUTE FUNCTION db_notify();
CREATE TRIGGER db_notify_cse AFTER INSERT OR UPDATE OR DELETE ON cuestackentry
    FOR EACH ROW EXECUTE FUNCTION db_notify();
