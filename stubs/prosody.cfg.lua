-- Stands in for the company's XMPP server: Debian's prosody, set up for the allot app and the
-- company server stand-in (stubs/server). Plain c2s on 127.0.0.1:5222, in-band registration,
-- no TLS, no s2s, no http. Start (as root): prosody --config stubs/prosody.cfg.lua -F
-- Data (accounts) and the pid file go to $PROSODY_DATA_PATH, else to target/prosody beside
-- this file's folder; the folder must exist.

run_as_root = true

local config_dir = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."
local data_dir = ENV_PROSODY_DATA_PATH or (config_dir .. "/../target/prosody")
if not data_dir:match("^/") then
	data_dir = require("lfs").currentdir() .. "/" .. data_dir
end

data_path = data_dir
pidfile = data_dir .. "/prosody.pid"
-- No TLS: the certificate index looks at the data folder, which holds none.
certificates = data_dir

log = { { levels = { min = "info" }, to = "console" } }

modules_enabled = { "roster", "saslauth", "disco", "register", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "offline" }

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "127.0.0.1"
